package com.sellarel.jlimomapprototype.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceUtils {
    private static final String PREFS = "jlimo_device";
    private static final String DEVICE_ID = "device_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The id the service knows this device by, or null before one is set.
     */
    public static String getDeviceId(Context context) {
        return prefs(context).getString(DEVICE_ID, null);
    }

    public static void setDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static void copyFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
