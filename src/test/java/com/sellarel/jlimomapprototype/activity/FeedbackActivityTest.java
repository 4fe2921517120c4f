/*
 * Drives the feedback screen under Robolectric against the local server that AppTestSupport starts
 * for each test. The tests check what the screen lists, which message dialog it shows and what it
 * stores after each submit. Each test opens the screen through open, which fixes the device id and
 * current profile before the activity is built, so the first load goes out for that customer.
 * Server answers are handled on the main looper, so the tests poll with waitUntil, read dialogs
 * through message, and use settle wherever they must show that nothing more arrives.
 * SettingsActivityTest reuses open and settle.
 */
package com.sellarel.jlimomapprototype.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.debug.DebugProfile;
import com.sellarel.ws.obj.Ws_MobileFeedback;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends AppTestSupport {

    /** The feedback screen as the main screen starts it, for the customer (0: nobody signed in). */
    static <T extends android.app.Activity> T open(Class<T> screen, int custId) {
        // setup() takes the activity through create, start and resume in one call, so anything the
        // screen reads while starting must already be stored here.
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), new Ws_Profile(custId));
        // Generic over the screen class so the same preparation also builds SettingsActivity.
        return Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
    }

    private static ListView list(FeedbackActivity activity) {
        return activity.findViewById(R.id.feedback_listview);
    }

    /** Types the text, picks the type and taps "Submit Feedback". */
    private static void submit(FeedbackActivity activity, String text, int type) {
        ((TextView) activity.findViewById(R.id.feedback_feedback_et)).setText(text);
        ((Spinner) activity.findViewById(R.id.feedback_type_spinner)).setSelection(type);
        // The submit button is taken as the first child of the action wrapper rather than by id;
        // the text check makes a reordered layout fail here instead of clicking some other button.
        ViewGroup buttons = activity.findViewById(R.id.feedback_action_btn_wrap);
        assertEquals("Submit Feedback", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        // Idling runs the work the click posted, but server answers may land later, which is why
        // callers still wait on the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the message dialog shown last, once it is up. */
    static String message(Dialog before) {
        // before is whatever dialog was latest before the action, so a change means a new dialog
        // is up; null only works when no dialog has been shown yet in the test.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_text)).getText().toString();
    }

    /** Lets answers in flight arrive. */
    static void settle() {
        // The deadline is fixed once, so waitUntil keeps idling the main looper for about 500 ms,
        // giving any request in flight time to land before a later assertion that a count stayed
        // the same.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void feedbackIsSentAndListed() {
        FeedbackActivity activity = open(FeedbackActivity.class, 101);
        // Customer 101 starts with one entry, so a count of one marks the end of the first load.
        waitUntil(() -> list(activity).getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_no_feedback_found).getVisibility());

        // Padded text and type position 1: the checks below show the text is trimmed and that
        // position 1 is the App type.
        submit(activity, "  Quick pick-up  ", 1);
        assertEquals("Thank you for your Feedback", message(null));
        waitUntil(() -> list(activity).getCount() == 2);
        // The sent entry sits at position 0, so the list shows the latest entry first.
        Ws_MobileFeedback sent = (Ws_MobileFeedback) list(activity).getItemAtPosition(0);
        assertEquals("Quick pick-up", sent.getFeedbackText());
        assertEquals("App", sent.getFeedbackType());
        // The input is cleared after a successful send; failedSendKeepsTheText checks that a
        // failed one keeps it.
        assertEquals("", ((TextView) activity.findViewById(R.id.feedback_feedback_et)).getText().toString());

        // A fresh screen loads two entries, so the feedback reached the server and was not only
        // added to the local list.
        FeedbackActivity again = open(FeedbackActivity.class, 101);
        waitUntil(() -> list(again).getCount() == 2);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity activity = open(FeedbackActivity.class, 101);
        waitUntil(() -> list(activity).getCount() == 1);
        // Text that is only spaces counts as empty once trimmed.
        submit(activity, "   ", 0);
        assertEquals("Feedback cannot be empty", message(null));
        // The wait gives any request that went out anyway time to change the list before it is
        // counted.
        settle();
        assertEquals(1, list(activity).getCount());
    }

    @Test
    public void failedSendKeepsTheText() {
        FeedbackActivity activity = open(FeedbackActivity.class, 101);
        waitUntil(() -> list(activity).getCount() == 1);
        // The server is stopped so the send fails; clearing the field keeps stopServer from
        // stopping it a second time.
        server.stop();
        server = null;
        submit(activity, "Lost", 0);
        settle();
        // Only the presence of a message is checked, not its wording.
        assertFalse(message(null).isEmpty());
        assertEquals("Lost", ((TextView) activity.findViewById(R.id.feedback_feedback_et)).getText().toString());
        assertEquals(1, list(activity).getCount());
    }

    @Test
    public void withoutAProfileOneIsCreatedFirst() {
        // With custId 0 no entries are loaded, so the empty-state label stays visible.
        FeedbackActivity activity = open(FeedbackActivity.class, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_no_feedback_found).getVisibility());
        submit(activity, "Hello", 0);
        // The submit opened the create-profile dialog; it is kept to fill in its fields and to
        // tell it apart from later dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] values = {"Cat", "Driver", "cat@example.com"};
        int[] fields = {R.id.create_profile_first_name_et, R.id.create_profile_last_name_et, R.id.create_profile_email_et};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.findViewById(fields[i])).setText(values[i]);
        }
        ((TextView) ((ViewGroup) dialog.findViewById(R.id.create_profile_phonenum_view)).getChildAt(0)).setText("5550199");
        dialog.findViewById(R.id.create_profile_dlg_ok_btn).performClick();
        // A customer id above 102, past the ids these tests use, marks the newly created profile
        // as current; by then the dialog must be closed.
        waitUntil(() -> AppState.getCurrentProfile(context(), false).getCustId() > 102);
        assertFalse(dialog.isShowing());
        assertEquals("cat@example.com", AppState.getCurrentProfile(context(), false).getEmail());

        submit(activity, "Hello", 0);
        // message(dialog) waits for a dialog other than the create-profile one, here the thanks
        // shown after the second submit.
        assertEquals("Thank you for your Feedback", message(dialog));
        waitUntil(() -> list(activity).getCount() == 1);
    }

    // in a debuggable build; a release build sends the text as feedback
    @Test
    public void debugSwitchesTypedAsFeedback() {
        FeedbackActivity activity = open(FeedbackActivity.class, 101);
        // The flag is set on the running app after the screen is open, so the screen checks it at
        // submit time rather than at start.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        android.content.SharedPreferences device = context().getSharedPreferences("jlimo_device", Context.MODE_PRIVATE);
        submit(activity, "jlimodebug 1", 0);
        assertEquals("DEBUG MODE ON, PLEASE RESTART YOUR APPLICATION", message(null));
        // The defaults are opposite to the expected values (false here, true below), so a missing
        // key fails the assertion.
        assertTrue(device.getBoolean("debug_mode", false));
        // The first command's dialog is kept so the next message call waits for a new one.
        Dialog last = ShadowDialog.getLatestDialog();
        submit(activity, "jlimodebug 0", 0);
        assertEquals("DEBUG MODE OFF, PLEASE RESTART YOUR APPLICATION", message(last));
        assertFalse(device.getBoolean("debug_mode", true));

        submit(activity, "jlimodebugprofile 1", 0);
        // The profile command shows an alert dialog asking for a customer id and an email instead
        // of a message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.cust_id)).setText("102");
        ((TextView) dialog.findViewById(R.id.email)).setText("bob@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler finish before DebugProfile is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DebugProfile.isDebugProfileMode());
        assertEquals("102", DebugProfile.getCustId());
        assertEquals("bob@example.com", DebugProfile.getEmail());
        submit(activity, "jlimodebugprofile 0", 0);
        assertFalse(DebugProfile.isDebugProfileMode());
        settle();
        // The list still holds its one entry, so none of the four debug commands was sent as
        // feedback.
        assertEquals("debug text is not sent as feedback", 1, list(activity).getCount());

        // With the flag cleared the same command is sent as ordinary feedback and debug_mode stays
        // off.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        submit(activity, "jlimodebug 1", 0);
        assertEquals("Thank you for your Feedback", message(dialog));
        assertFalse(device.getBoolean("debug_mode", false));
    }

    @Test
    public void permissionAnswerReachesTheCaller() {
        FeedbackActivity activity = open(FeedbackActivity.class, 101);
        List<String> heard = new ArrayList<>();
        PermissionActivity.RequestPermissionsCallback callback = new PermissionActivity.RequestPermissionsCallback() {
            @Override
            public void onPermissionsGranted() {
                heard.add("granted");
            }

            @Override
            public void onPermissionsRejected(List<PermissionInfo> rejectedPermissions) {
                heard.add("rejected " + (rejectedPermissions.isEmpty() ? "none" : rejectedPermissions.get(0).name));
            }
        };
        String[] call = {Manifest.permission.CALL_PHONE};
        // The shadow records the request so its permissions and request code 0 can be checked.
        activity.onRequestPermissions(call, callback);
        assertArrayEquals(call, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The result passed with request code 0 reaches the callback registered by
        // onRequestPermissions.
        activity.onRequestPermissionsResult(0, call, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted"), heard);
        // A second result for the same code reaches nobody, since the callback is dropped once
        // answered.
        activity.onRequestPermissionsResult(0, call, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("an answered request is forgotten", 1, heard.size());

        PermissionInfo info = new PermissionInfo();
        info.name = Manifest.permission.CALL_PHONE;
        // The rejected permission is reported as a PermissionInfo; registering one for CALL_PHONE
        // lets the rejection name it.
        shadowOf(activity.getPackageManager()).addPermissionInfo(info);
        FeedbackActivity other = open(FeedbackActivity.class, 101);
        other.onRequestPermissions(call, callback);
        other.onRequestPermissionsResult(0, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("granted", "rejected " + Manifest.permission.CALL_PHONE), heard);

        // an interrupted request answers with empty arrays, which grants nothing
        other.onRequestPermissions(call, callback);
        other.onRequestPermissionsResult(0, new String[0], new int[0]);
        // An empty rejection list yields the none label built in the callback above.
        assertEquals("rejected none", heard.get(2));
    }
}
