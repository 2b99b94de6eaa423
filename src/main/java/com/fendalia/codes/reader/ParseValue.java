package com.fendalia.codes.reader;

import android.graphics.Color;

/**
 * Parses a color string with Color.parseColor, returning defaultVal when parsing throws.
 */
public class ParseValue {
    public static int TryParseColor(String sColor, int defaultVal) {
        int result = defaultVal;
        try {
            result = Color.parseColor(sColor);
        } catch (Exception e) { //ignore
        }

        return result;
    }

}
