package com.sellarel.jlimomapprototype.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app's screens; their arguments travel as the Intent's "ARGS" bundle.
 */
public class ActivityUtils {
    public static void startActivity(Activity activity, Class<?> screen) {
        startActivity(activity, screen, null);
    }

    public static void startActivity(Activity activity, Class<?> screen, Bundle args) {
        startActivity(activity, screen, args, false, 0);
    }

    /**
     * With forResult the screen answers to onActivityResult with requestCode.
     */
    public static void startActivity(Activity activity, Class<?> screen, Bundle args, boolean forResult, int requestCode) {
        Intent intent = new Intent(activity, screen);
        if (args != null) {
            intent.putExtra("ARGS", args);
        }
        if (forResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
