/*
 * Listens for incoming text messages while registered and hands on the first four-digit run found
 * in them. registerReceiver creates a receiver with the caller's callback and keeps it in a static
 * field, and unregisterReceiver removes that same instance, so both calls need the same context.
 * The permission helpers check or request RECEIVE_SMS, which the broadcast needs before any
 * message arrives.
 */
package com.sellarel.jlimomapprototype.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.content.ContextCompat;

import com.sellarel.jlimomapprototype.activity.PermissionActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands on the 4-digit activation code of an incoming text message (null when the message has
 * none) while registered.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Exactly four digits with no digit right before or after: "Code 4821." gives 4821, while
     * "12345" gives no match.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");
    /**
     * Only the most recently registered receiver is tracked, since each registerReceiver call
     * overwrites this field.
     */
    private static SmsReceiver receiver;
    private final SmsReceiverCallback callback;

    private SmsReceiver(SmsReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        // A long text arrives split over several messages, so the bodies are joined in order
        // before matching.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getMessageBody());
        }
        Matcher matcher = CODE.matcher(text);
        callback.onCodeReceived(matcher.find() ? matcher.group(1) : null);
    }

    public static void registerReceiver(Context context, SmsReceiverCallback callback) {
        receiver = new SmsReceiver(callback);
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION),
                ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Does nothing when no receiver is registered.
     */
    public static void unregisterReceiver(Context context) {
        if (receiver != null) {
            SmsReceiver registered = receiver;
            // The field is cleared first, so a second call does nothing even if unregistering
            // throws.
            receiver = null;
            context.unregisterReceiver(registered);
        }
    }

    public static boolean isPermissionsGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(PermissionActivity activity, RequestPermissionsCallback callback) {
        activity.onRequestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, callback);
    }

    public interface SmsReceiverCallback {
        void onCodeReceived(String code);
    }

    public interface RequestPermissionsCallback extends PermissionActivity.RequestPermissionsCallback {
    }
}
