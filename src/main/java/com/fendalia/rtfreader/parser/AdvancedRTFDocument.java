package com.fendalia.rtfreader.parser;

/**
 * Collects plain text only: insertString appends to the public buffer while ignoring the offset
 * and attributes, and the other setters do nothing.
 */
public class AdvancedRTFDocument {
    public StringBuilder sb = new StringBuilder();

    public void insertString(int offset, String str, AttributeSet a) {
        sb.append(str);
    }

    public String getText() {
        return sb.toString();
    }

    public void putProperty(String o, AdvancedRTFDocument doc) {

    }

    public void setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace) {

    }
}
