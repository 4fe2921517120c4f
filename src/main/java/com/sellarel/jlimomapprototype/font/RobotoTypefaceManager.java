/*
 * Maps a face number to a system family and a style through two parallel arrays. Each built
 * Typeface is cached in a static SparseArray under the clamped number, so later calls with the
 * same number return the same object.
 */
package com.sellarel.jlimomapprototype.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * The Roboto faces by number (4 regular, 6 medium, ...), taken from the system's Roboto families.
 * An unknown number gives the regular face.
 */
public class RobotoTypefaceManager {
    public static final int ROBOTO_REGULAR = 4;

    /**
     * Indexes go in pairs: each even index is the NORMAL face and the next odd one is the ITALIC
     * face of the same family. Indexes 8 and 9 are sans-serif BOLD and BOLD_ITALIC. This array
     * must stay the same length as STYLES.
     */
    private static final String[] FAMILIES = {"sans-serif-thin", "sans-serif-thin",
            "sans-serif-light", "sans-serif-light", "sans-serif", "sans-serif",
            "sans-serif-medium", "sans-serif-medium", "sans-serif", "sans-serif",
            "sans-serif-black", "sans-serif-black"};
    private static final int[] STYLES = {Typeface.NORMAL, Typeface.ITALIC,
            Typeface.NORMAL, Typeface.ITALIC, Typeface.NORMAL, Typeface.ITALIC,
            Typeface.NORMAL, Typeface.ITALIC, Typeface.BOLD, Typeface.BOLD_ITALIC,
            Typeface.NORMAL, Typeface.ITALIC};
    private static final SparseArray<Typeface> typefaces = new SparseArray<>();

    public static Typeface obtainTypeface(Context context, int typeface) {
        // Out-of-range numbers fall back to 4. For example, 12 or -1 gives sans-serif NORMAL,
        // while 7 gives sans-serif-medium ITALIC.
        int face = typeface >= 0 && typeface < FAMILIES.length ? typeface : ROBOTO_REGULAR;
        Typeface result = typefaces.get(face);
        // A cache miss creates the face and stores it. The key is the clamped index, so 12 and 4
        // share one entry.
        if (result == null) {
            result = Typeface.create(FAMILIES[face], STYLES[face]);
            typefaces.put(face, result);
        }
        return result;
    }
}
