/*
 * Tests the forgot-password dialog, whose fields and request type depend on the init parameters
 * stored in AppState before each show. Each show logs onOk calls into calls as "TYPE name". The
 * callback's permission activity is null except in the phone-number test, where a Host activity
 * receives the READ_PHONE_NUMBERS request. The tests cover recovery by email when email is the
 * login, recovery by user name in a translated language, and recovery of the user name by phone or
 * email. They also cover switching modes back and filling the phone field from the device once the
 * permission is granted. Errors and successes are read through ChangePasswordDlgTest's ok helper.
 */
package com.sellarel.jlimomapprototype.dialog;

import static com.sellarel.jlimomapprototype.dialog.ChangePasswordDlgTest.host;
import static com.sellarel.jlimomapprototype.dialog.ChangePasswordDlgTest.ok;
import static com.sellarel.jlimomapprototype.dialog.ChangePasswordDlgTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.Ws_Language;
import com.sellarel.ws.obj.Ws_Translation;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam.RestorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordDlgTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * The application context shared by AppState, DbProvider and the shadows of system services.
     */
    private final Context app = ApplicationProvider.getApplicationContext();

    /**
     * Adds nothing to PermissionActivity; it gives Robolectric a concrete class to build as the
     * dialog's host.
     */
    public static class Host extends PermissionActivity {
    }

    private Dialog show(String initParamJson, PermissionActivity permissionActivity) {
        // The parameters are stored before the dialog is built, since the tests read fields that
        // they decide.
        AppState.setInitParameters(app, GsonUtils.fromJson(initParamJson, Ws_InitParam.class));
        // Without a permission activity a plain themed host is used, and getPermissionActivity
        // returns null.
        Context context = permissionActivity != null ? permissionActivity : host();
        new ForgotPasswordDlg(context).show(new ForgotPasswordDlg.Callback() {
            @Override
            public void onOk(String userName, RestorType reqType) {
                calls.add(reqType + " " + userName);
            }

            @Override
            public PermissionActivity getPermissionActivity() {
                return permissionActivity;
            }
        });
        return shown();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static View phoneField(Dialog dialog) {
        // The phone number's edit view is the first child of the fp_phonenum_view container.
        return ((ViewGroup) dialog.findViewById(R.id.fp_phonenum_view)).getChildAt(0);
    }

    @Test
    public void forgotPasswordByEmailWhenEmailIsTheLogin() throws Exception {
        // Copies a test icon to the file DbProvider names for call_dispatcher_icon.png, creating
        // its folder if needed, so the dialog finds a stored icon for the phone field.
        try (InputStream icon = getClass().getResourceAsStream("/com/sellarel/stubs/server/icons/call_dispatcher_icon.png")) {
            java.io.File file = new DbProvider(app).getIconFile("call_dispatcher_icon.png");
            file.getParentFile().mkdirs();
            Files.copy(icon, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Dialog dialog = show("{\"useEmailAsLogin\":true}", null);
        assertEquals(View.GONE, dialog.findViewById(R.id.fp_user_name_layout).getVisibility());
        ImageView phoneIcon = dialog.findViewById(R.id.fp_phone_number_icon);
        // The icon is expected at 35 dp; dp2pixel's result is cast to int so it compares with the
        // bitmap width.
        assertEquals((int) DisplayUtils.dp2pixel(app, 35), ((BitmapDrawable) phoneIcon.getDrawable()).getBitmap().getWidth());
        int[] email = {R.id.fp_email_et};
        assertEquals("Email can not be empty.", ok(dialog, R.id.fp_dlg_yes_btn, email, " "));
        assertEquals("Email not valid.", ok(dialog, R.id.fp_dlg_yes_btn, email, "ann@example"));
        assertNull(ok(dialog, R.id.fp_dlg_yes_btn, email, " ann@example.com "));
        // The accepted email is passed trimmed, with type BY_EMAIL.
        assertEquals(List.of("BY_EMAIL ann@example.com"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotPasswordByUserNameInTheChosenLanguage() {
        Ws_Language spanish = new Ws_Language();
        spanish.setCode("es");
        // Stores one Spanish translation and switches the translator to es. The label keyed by its
        // English text then shows the Spanish value, while strings with no stored translation,
        // such as the hint and the error, stay in English.
        new DbProvider(app).updateTranslation(spanish, List.of(GsonUtils.fromJson(
                "{\"key\":\"Fill required fields to retrieve Password\",\"value\":\"Rellene los campos\"}", Ws_Translation.class)));
        TranslatorFactory.getTranslationManager().setCurrentLanguage("es");

        // With useAlephLogin set, the forgot-username link is hidden and the user name field's
        // hint asks for an email address.
        Dialog dialog = show("{\"useAlephLogin\":true}", null);
        assertEquals("Rellene los campos", text(dialog, R.id.cp_forgot_password_label));
        assertEquals(View.GONE, dialog.findViewById(R.id.fp_forgot_username).getVisibility());
        assertEquals("Enter email address", ((TextView) dialog.findViewById(R.id.fp_user_name_et)).getHint().toString());
        int[] userName = {R.id.fp_user_name_et};
        assertEquals("User Name can not be empty.", ok(dialog, R.id.fp_dlg_yes_btn, userName, "  "));
        assertNull(ok(dialog, R.id.fp_dlg_yes_btn, userName, " ann "));
        // The user name is trimmed and sent with type BY_USERNAME.
        assertEquals(List.of("BY_USERNAME ann"), calls);
    }

    @Test
    public void forgotUserNameByPhoneOrEmail() {
        Dialog dialog = show("{}", null);
        // The link switches to user name recovery: the title and the link text swap, the user name
        // field hides and an "or" separator between phone and email shows.
        dialog.findViewById(R.id.fp_forgot_username).performClick();
        assertEquals("Forgot User Name?", text(dialog, R.id.fp_dlg_title));
        assertEquals("Forgot Password?", text(dialog, R.id.fp_forgot_username));
        assertEquals(View.GONE, dialog.findViewById(R.id.fp_user_name_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fp_or_tv).getVisibility());
        // Focusing the phone field makes phone the channel; ok is given no fields because the
        // phone text is set directly.
        phoneField(dialog).requestFocus();
        ((TextView) phoneField(dialog)).setText("55501");
        // "55501" is refused, while "5550101" is accepted and sent as BY_PHONE_NUMBER.
        assertEquals("Phone number is invalid.", ok(dialog, R.id.fp_dlg_yes_btn, new int[0]));
        ((TextView) phoneField(dialog)).setText("5550101");
        assertNull(ok(dialog, R.id.fp_dlg_yes_btn, new int[0]));

        dialog = show("{}", null);
        dialog.findViewById(R.id.fp_forgot_username).performClick();
        // Focusing the email field instead sends the request BY_EMAIL.
        dialog.findViewById(R.id.fp_email_et).requestFocus();
        assertNull(ok(dialog, R.id.fp_dlg_yes_btn, new int[]{R.id.fp_email_et}, "bob@example.com"));
        // Both dialogs write to the same log, so their requests appear in order.
        assertEquals(List.of("BY_PHONE_NUMBER 5550101", "BY_EMAIL bob@example.com"), calls);
    }

    @Test
    public void backInPasswordModeTheEmailIsSentAfterThePhoneWasFocused() {
        Dialog dialog = show("{\"useEmailAsLogin\":true}", null);
        dialog.findViewById(R.id.fp_forgot_username).performClick();
        phoneField(dialog).requestFocus();
        // Switching back to password mode after focusing the phone still sends by email, so the
        // phone focus from user name mode does not carry over.
        dialog.findViewById(R.id.fp_forgot_username).performClick();
        assertNull(ok(dialog, R.id.fp_dlg_yes_btn, new int[]{R.id.fp_email_et}, "ann@example.com"));
        assertEquals(List.of("BY_EMAIL ann@example.com"), calls);
    }

    @Test
    public void devicePhoneNumberFillsTheFieldOnceThePermissionIsGranted() {
        // The shadowed telephony manager reports this as the device's number, but the permission
        // starts out denied.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550199");
        shadowOf((Application) app).denyPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        Host host = controller.setup().get();
        Dialog dialog = show("{}", host);
        // Showing the dialog asks the host for READ_PHONE_NUMBERS and leaves the field empty while
        // the permission is denied.
        assertEquals(Manifest.permission.READ_PHONE_NUMBERS, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", ((TextView) phoneField(dialog)).getText().toString());

        // The grant is made in the shadow and the result delivered to the host by hand, as if the
        // user had accepted; the field is then filled with the device number.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        host.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_NUMBERS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("5550199", ((TextView) phoneField(dialog)).getText().toString());

        // A second dialog on the same host, with the permission already granted, has the number
        // filled at once.
        dialog = show("{}", host);
        assertEquals("5550199", ((TextView) phoneField(dialog)).getText().toString());
        // Nothing here taps OK, so no request was logged.
        assertTrue(calls.isEmpty());
    }
}
