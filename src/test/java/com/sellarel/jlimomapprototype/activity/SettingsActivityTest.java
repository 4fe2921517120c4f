/*
 * Exercises the settings screen under Robolectric against the per-test local server, covering the
 * language spinner, the affiliate switches and the charge-account switch. Each test first stores
 * init parameters parsed from a JSON string, because those decide which sections are shown. It
 * then opens the screen through FeedbackActivityTest.open for a given customer. Changes are
 * checked by opening a fresh screen, which has to restore them from stored state, and by reading
 * AppState and DeviceUtils directly.
 */
package com.sellarel.jlimomapprototype.activity;

import static com.sellarel.jlimomapprototype.activity.FeedbackActivityTest.open;
import static com.sellarel.jlimomapprototype.activity.FeedbackActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.view.AffiliateLinearLayoutView;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.Ws_Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestSupport {

    private static SettingsActivity open(String initParamJson, int custId) {
        // The init parameters are stored before the build because section visibility is fixed as
        // the screen starts; "{}" leaves every option at its default.
        AppState.setInitParameters(context(), GsonUtils.fromJson(initParamJson, Ws_InitParam.class));
        return FeedbackActivityTest.open(SettingsActivity.class, custId);
    }

    private static Switch chargeSwitch(SettingsActivity activity) {
        return activity.findViewById(R.id.activity_setting_charge_account_user_switch);
    }

    private static boolean detailsShown(SettingsActivity activity) {
        return activity.findViewById(R.id.activity_setting_charge_account_details).getVisibility() == View.VISIBLE;
    }

    /** Turns the switch on and answers the account dialog. */
    private static void checkAccount(SettingsActivity activity, String accountId, String password) {
        // Clicking the switch opens the account dialog; idling lets it appear before it is fetched
        // as the latest dialog.
        chargeSwitch(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.check_account_id_et)).setText(accountId);
        ((TextView) dialog.findViewById(R.id.check_account_password_et)).setText(password);
        dialog.findViewById(R.id.check_account_dlg_ok_btn).performClick();
    }

    @Test
    public void languageIsSwitchedAndRemembered() {
        Ws_Language spanish = new Ws_Language();
        spanish.setCode("es");
        spanish.setName("Español");
        spanish.setVersion(2);
        // Storing a Spanish translation at version 2, with no strings, adds a second language, so
        // the spinner holds two entries.
        new DbProvider(context()).updateTranslation(spanish, Collections.emptyList());
        AppState.setCurrentLangCode(context(), "EN");
        SettingsActivity activity = open("{}", 101);
        Spinner spinner = activity.findViewById(R.id.activity_setting_lang_spinner);
        assertEquals(2, spinner.getCount());
        // With the current code set as "EN", the spinner selects position 0.
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an entry stores its code right away, without any confirm step.
        assertEquals("es", AppState.getCurrentLangCode(context()));

        Spinner again = open("{}", 101).findViewById(R.id.activity_setting_lang_spinner);
        // A fresh screen selects the stored language, so the choice survives reopening.
        assertEquals(1, again.getSelectedItemPosition());
        assertEquals("Español", ((TextView) again.getSelectedView()).getText().toString());
    }

    @Test
    public void affiliatePreferencesAreSavedAndReloaded() {
        // showMobileAffiliateUsage turns the affiliate section on; with "{}" the section is gone,
        // as the last assertion checks.
        String init = "{\"showMobileAffiliateUsage\":true}";
        AffiliateLinearLayoutView view = open(init, 101).findViewById(R.id.affiliate_layout_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The switches are built from an answer that arrives later, so the test waits for both.
        waitUntil(() -> view.getChildCount() == 2);
        Switch airport = (Switch) view.getChildAt(1);
        assertEquals("Airport Express", airport.getText().toString());
        assertFalse(airport.isChecked());
        assertTrue(((Switch) view.getChildAt(0)).isChecked());
        airport.performClick();
        // settle gives the change time to be saved before the next screen loads it.
        settle();

        AffiliateLinearLayoutView reloaded = open(init, 101).findViewById(R.id.affiliate_layout_view);
        waitUntil(() -> reloaded.getChildCount() == 2);
        assertTrue(((Switch) reloaded.getChildAt(1)).isChecked());

        AffiliateLinearLayoutView noProfile = open(init, 0).findViewById(R.id.affiliate_layout_view);
        // Without a profile the section shows a single text view instead of switches.
        assertEquals(1, noProfile.getChildCount());
        assertTrue(noProfile.getChildAt(0) instanceof TextView);
        assertEquals(View.GONE, open("{}", 101).findViewById(R.id.affiliate_layout_view).getVisibility());
    }

    @Test
    public void chargeAccountSwitchIsSetAndCleared() {
        // legend turns the charge-account section on; it is shown with no one signed in and hidden
        // for customer 101, as the last line checks.
        String init = "{\"legend\":true}";
        SettingsActivity activity = open(init, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_setting_charge_account_ll).getVisibility());
        assertFalse(chargeSwitch(activity).isChecked());

        checkAccount(activity, "ACME-100", "wrong");
        waitUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the switch off and no valid account stored; the Error toast is
        // the only visible sign.
        assertFalse(chargeSwitch(activity).isChecked());
        assertFalse(DeviceUtils.getAccount(context()).isValid());

        checkAccount(activity, "ACME-100", "acme");
        waitUntil(() -> detailsShown(activity));
        assertEquals("ACME-100", ((TextView) activity.findViewById(R.id.activity_setting_charge_account_account_id_tv)).getText().toString());
        // A valid check shows the details and stores the account id on the device.
        assertEquals("ACME-100", DeviceUtils.getAccount(context()).accountId);

        SettingsActivity again = open(init, 0);
        // A fresh screen restores both the switch and the details from the stored account.
        assertTrue(chargeSwitch(again).isChecked());
        assertTrue(detailsShown(again));
        // Turning the switch off hides the details and clears the stored account at once, with no
        // dialog.
        chargeSwitch(again).performClick();
        assertFalse(detailsShown(again));
        assertFalse(DeviceUtils.getAccount(context()).isValid());

        assertEquals(View.GONE, open(init, 101).findViewById(R.id.activity_setting_charge_account_ll).getVisibility());
    }
}
