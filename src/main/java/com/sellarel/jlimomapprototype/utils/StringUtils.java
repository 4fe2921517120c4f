package com.sellarel.jlimomapprototype.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * "10, 15,20" gives {10, 15, 20}; null or empty text gives null.
     */
    public static int[] stringWithIntValuesListedByCommaToIntArray(String values) {
        if (isNullOrEmpty(values)) {
            return null;
        }
        String[] parts = values.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    /**
     * The first count characters of text, or all of it when shorter.
     */
    public static String getFirstNumOfSymbols(String text, int count) {
        return text == null || text.length() <= count ? text : text.substring(0, count);
    }

    /**
     * text without remove at its end, e.g. ("210-220-", "-") gives "210-220".
     */
    public static String removeEnd(String text, String remove) {
        return text != null && remove != null && text.endsWith(remove) ? text.substring(0, text.length() - remove.length()) : text;
    }

    public static boolean containsDigits(String text) {
        return text != null && text.matches(".*\\d.*");
    }

    /**
     * The text up to its first blank ("Acme Corp" gives "Acme").
     */
    public static String makeFirstWord(String text) {
        return text == null ? null : text.trim().split("\\s+")[0];
    }
}
