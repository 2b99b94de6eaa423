package com.fendalia.rtfreader.parser;

/**
 * addAttribute stores a value under a key, replacing any earlier one.
 */
public class MutableAttributeSet extends AttributeSet {
    public void addAttribute(String key, Object val) {
        put(key, val);
    }
}
