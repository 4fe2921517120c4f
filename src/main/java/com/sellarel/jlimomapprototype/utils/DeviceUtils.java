/*
 * Device-level storage and phone actions. The service's device id, the debug and first-run flags,
 * sign-in tokens and a company account as JSON all live in one private SharedPreferences file,
 * each under its own key and written with apply. Calling a number and reading the device's number
 * check the runtime permission first. When it is missing they name it to a callback rather than
 * request it. copyFile copies a file through a fixed-size buffer.
 */
package com.sellarel.jlimomapprototype.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceUtils {
    /**
     * Name of the private preferences file that every key in this class shares.
     */
    private static final String PREFS = "jlimo_device";
    private static final String DEVICE_ID = "device_id";
    private static final String DEBUG_MODE = "debug_mode";
    private static final String FIRST_RUN = "first_run";

    /**
     * Looked up on each call; Android caches SharedPreferences per name, so repeat calls return
     * the same instance.
     */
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
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // getDeviceId sees it right away.
        prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        prefs(context).edit().putBoolean(DEBUG_MODE, debugMode).apply();
    }

    public static boolean isDebugMode(Context context) {
        // Off unless setDebugMode stored true.
        return prefs(context).getBoolean(DEBUG_MODE, false);
    }

    /**
     * True until setFirstRunOff is called on this device.
     */
    public static boolean isFirstRun(Context context) {
        return prefs(context).getBoolean(FIRST_RUN, true);
    }

    public static void setFirstRunOff(Context context) {
        prefs(context).edit().putBoolean(FIRST_RUN, false).apply();
    }

    public interface CallNumberCallback {
        void onPermissionRequired(String permission);
    }

    /**
     * Dials the number; without the permission to call, names that permission instead.
     */
    public static void callNumber(Activity activity, String phoneNumber, CallNumberCallback callback) {
        // Only CALL_PHONE decides the branch: with it the call starts right away, and without it
        // nothing is dialled.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callNumberNoPermissionsCheck(activity, phoneNumber);
        } else {
            callback.onPermissionRequired(Manifest.permission.CALL_PHONE);
        }
    }

    @SuppressLint("MissingPermission")
    public static void callNumberNoPermissionsCheck(Context context, String phoneNumber) {
        // ACTION_CALL places the call without a dialer step, which is why CALL_PHONE is required.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // Starting an activity from a context that is not an Activity, e.g. the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public interface GetDevicePhoneNumberCallback {
        void onSuccess(String phoneNumber);

        void onPermissionRequired(String permission);
    }

    /**
     * Answers on the main thread once the caller has returned: the device's number ("" when it
     * has none), or, without the permission to read it, that permission.
     */
    public static void getDevicePhoneNumber(final Context context, final GetDevicePhoneNumberCallback callback) {
        // Posting to the main looper delays the check and the callback until the current
        // main-thread message has finished, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                    String phoneNumber = getDevicePhoneNumberNoPermissionsCheck(context);
                    // A null number becomes "", so onSuccess never gets null.
                    callback.onSuccess(phoneNumber == null ? "" : phoneNumber);
                } else {
                    callback.onPermissionRequired(Manifest.permission.READ_PHONE_NUMBERS);
                }
            }
        });
    }

    /**
     * The device's number, or null; needs the permission to read it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDevicePhoneNumberNoPermissionsCheck(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    public static void copyFile(File from, File to) throws IOException {
        // Parent folders are created first; the result of mkdirs is ignored, so a failure surfaces
        // as an exception from FileOutputStream.
        to.getParentFile().mkdirs();
        // try-with-resources closes both streams in reverse order, out before in, even when a read
        // or write throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop; e.g. 20000 bytes are copied
            // as 8192, 8192 and 3616.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Keys for sign-in tokens and the stored account, kept in the same preferences file as the
     * device settings.
     */
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String APPLE_REFRESH_TOKEN = "apple_refresh_token";
    private static final String APPLE_CLIENT_SECRET = "apple_client_secret";
    private static final String ACCOUNT = "account";

    public static void setGoogleToken(Context context, String token) {
        prefs(context).edit().putString(GOOGLE_TOKEN, token).apply();
    }

    public static String getGoogleToken(Context context) {
        return prefs(context).getString(GOOGLE_TOKEN, null);
    }

    public static String getAppleRefreshToken(Context context) {
        return prefs(context).getString(APPLE_REFRESH_TOKEN, null);
    }

    public static void setAppleRefreshToken(Context context, String refreshToken) {
        prefs(context).edit().putString(APPLE_REFRESH_TOKEN, refreshToken).apply();
    }

    public static String getAppleClientSecret(Context context) {
        return prefs(context).getString(APPLE_CLIENT_SECRET, null);
    }

    public static void setAppleClientSecret(Context context, String clientSecret) {
        prefs(context).edit().putString(APPLE_CLIENT_SECRET, clientSecret).apply();
    }


    /**
     * The company account kept on the device before a profile exists; never null.
     */
    public static PaymentUtils.AccountHolder getAccount(Context context) {
        String json = prefs(context).getString(ACCOUNT, null);
        // Parsed by GsonUtils from the JSON that setAccount stored; with no key stored, a new
        // AccountHolder is returned.
        return json == null ? new PaymentUtils.AccountHolder() : GsonUtils.fromJson(json, PaymentUtils.AccountHolder.class);
    }

    public static void setAccount(Context context, PaymentUtils.AccountHolder account) {
        // The whole holder is serialized to JSON and replaces any earlier value under the one
        // account key.
        prefs(context).edit().putString(ACCOUNT, GsonUtils.toGsonString(account)).apply();
    }
}
