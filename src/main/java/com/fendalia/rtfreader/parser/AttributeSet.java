package com.fendalia.rtfreader.parser;

import java.util.HashMap;

/**
 * Attribute names mapped to values, stored in a plain HashMap.
 */
public class AttributeSet extends HashMap<String, Object> {
}
