/*
 * Tests the change-password dialog and holds the helpers the other dialog tests import: a themed
 * host activity, the last shown dialog, and an OK tap that reports any error popup it raised.
 * Before each test a fresh dialog is shown with a callback that logs onOk and the forgot-password
 * link into calls. Each test then compares that log with what the dialog should have reported.
 */
package com.sellarel.jlimomapprototype.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sellarel.jlimomapprototype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDlgTest {
    /**
     * An ordered log of callback calls, written as "new<-current" or "restore".
     */
    private final List<String> calls = new ArrayList<>();
    private Dialog dialog;

    /** An activity of the app's theme, as the dialogs' hosts are. */
    static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because the activity is created and inflated with it
        // during setup.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** The dialog shown last, once its show listener ran. */
    static Dialog shown() {
        // Running the pending main-looper tasks makes posted work, such as the show listener,
        // finish before the dialog is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the fields, taps OK and gives the error shown, or null when none came up. */
    static String ok(Dialog dialog, int okId, int[] fields, String... values) {
        // Fields and values are paired by index, so values must be at least as long as fields.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // Errors open as a separate message dialog, so comparing the latest dialog before and
        // after the click tells whether one came up.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.findViewById(okId).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : ((TextView) latest.findViewById(R.id.message_dlg_text)).getText().toString();
    }

    private String ok(String current, String password, String confirm) {
        return ok(dialog, R.id.cp_dlg_yes_btn, new int[]{R.id.cp_current_password_et, R.id.cp_password_et,
                R.id.cp_confirm_passwork_et}, current, password, confirm);
    }

    @Before
    public void show() {
        new ChangePasswordDlg(host()).show(new ChangePasswordDlg.Callback() {
            @Override
            public void onOk(String password, String prevPassword) {
                calls.add(password + "<-" + prevPassword);
            }

            @Override
            public void onForgetPasswordPressed() {
                calls.add("restore");
            }
        });
        dialog = shown();
    }

    @Test
    public void changePasswordGivesTheNewAndTheCurrentPassword() {
        assertNotNull(((ImageView) dialog.findViewById(R.id.cp_password_imageview)).getDrawable());
        // Entries are trimmed before use: " old12 " and " new34 " arrive as old12 and new34, and
        // the trimmed new34 matches the confirmation.
        assertNull(ok(" old12 ", " new34 ", "new34"));
        assertEquals(List.of("new34<-old12"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordRulesRunInOrderAndKeepTheDialogOpen() {
        // Each case fills the earlier fields validly so that only the next rule fails;
        // whitespace-only input counts as empty.
        assertEquals("Current Password can not be empty", ok("  ", "", ""));
        assertEquals("Password can not be empty", ok("old12", " ", ""));
        assertEquals("Confirm Password can not be empty", ok("old12", "new34", ""));
        // New34 against new34 shows that matching is case-sensitive.
        assertEquals("Passwords do not match", ok("old12", "new34", "New34"));
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void restoreLinkAsksForTheForgottenPassword() {
        // The link reports restore but leaves the dialog open.
        dialog.findViewById(R.id.forgot_password_tv).performClick();
        assertEquals(List.of("restore"), calls);
        assertTrue(dialog.isShowing());
    }
}
