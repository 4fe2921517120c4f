package com.sellarel;

/**
 * String checks used by the web-service data objects.
 */
public class StringUtils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlankString(String s) {
        return s == null || s.trim().isEmpty();
    }
}
