package com.solrorex.custom;

import android.util.Patterns;

/**
 * Input checks used by forms and by code reading stored or server values.
 */
public class Validation {
    public static final int EMAIL = 1;
    public static final int BLANK_CHECK = 2;

    /**
     * True for null, blank text, and the text "null" that org.json returns for a JSON null.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    /**
     * True when the text reads as a number; empty text or a partial one such as "." typed ahead of
     * its digits does not.
     */
    public static boolean isNumber(String text) {
        try {
            // Also true for "NaN", "Infinity", exponents such as "1e3", and text with spaces
            // around it such as " 2 ".
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * EMAIL: a well-formed e-mail address. BLANK_CHECK: not null or blank.
     */
    public static boolean isValid(int type, String value) {
        switch (type) {
            case EMAIL:
                // The value is trimmed before matching, so spaces around an address are accepted.
                return !isNullOrEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
            case BLANK_CHECK:
                return !isNullOrEmpty(value);
            default:
                // An unknown type never validates.
                return false;
        }
    }
}
