/*
 * Converts dp to pixels using the screen density, and reads the display size. The size goes either
 * into a Point the caller supplies or into a new Point taken from the default display of the
 * window service.
 */
package com.sellarel.jlimomapprototype.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Example: at density 2.0, 16 dp gives 32.0 px. The result is not rounded, so callers cast or
     * round it themselves.
     */
    public static float dp2pixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void getDisplaySize(Display display, Point size) {
        display.getSize(size);
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        getDisplaySize(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), size);
        return size;
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
