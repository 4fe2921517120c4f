/*
 * Drives the corporate-account wizard from the profile start page through to a signed-in or newly
 * created profile, under Robolectric against the `server` object inherited from
 * ProfileTestSupport. The @Before method turns on corporate logic and phone login, gives the
 * device a line number and starts the screen. Each test then calls account(), which clicks the
 * corporate button, types a number or name and continues, and goes on with whichever validation
 * page that account leads to. Validation and activation codes are read back from the server by
 * account and email, employee id or phone. Sign-in tests finish with defaultPayment(), expecting
 * the account's id as the profile's default payment.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.ProfileTestSupport;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.fragment.profile.StartProfileFragment;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountlist.AccountListWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountquestion.AccountQuestionWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.emaildomainvalidation.EmailDomainValidationWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.employeeidvalidation.EmployeeIdValidationFragment;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The corporate-account wizard as the profile screen shows it: "register corporate user", the
 * account number, then each account's validation pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountWizardTest extends ProfileTestSupport {

    @Before
    public void corporateLogic() {
        // These flags are set before start() runs on the next lines, so the screen is built with
        // them already in place.
        initParams("{\"requireProfileForWork\":true,\"corporateAccountProfileLogic\":true,\"enablePhoneNumLogin\":true}");
        // 5550101 is the number the account-list tests later read back from getPhoneNum() and use
        // to look up the sign-in code.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550101");
        start((android.os.Bundle) null);
    }

    /** Opens the wizard from the start page and types the account number. */
    private void account(String number) {
        // The page reached after continue depends on the account typed: acme-1 leads to email
        // domain validation, Globex and GLOBEX-1 to employee id, and Corp to the account list.
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_register_corporate_user_button);
        View page = pageView(AccountQuestionWizardPage.class);
        type(page, R.id.fragment_account_question_account_id_et, number);
        click(page, R.id.fragment_account_question_continue_btn);
    }

    /** The signed-in customer's default payment, as the server lists it. */
    private static String defaultPayment() {
        // The callback runs later, so it stores its result in a final holder that waitUntil polls
        // until it is non-null.
        AtomicReference<Map<Integer, Ws_Payments>> payments = new AtomicReference<>();
        PaymentUtils.loadAndCachePayments(context(), new PaymentUtils.LoadPaymentsCallback() {
            @Override
            public void onSuccess(Map<Integer, Ws_Payments> list, String message) {
                payments.set(list);
            }

            @Override
            public void onError(String message) {
                // A load failure fails the test with the server's message instead of leaving
                // waitUntil polling.
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> payments.get() != null);
        // Takes the first payment flagged as default; get() throws when none is flagged, which
        // also fails the test.
        return payments.get().values().stream().filter(Ws_Payments::isDefault).findFirst().get().getDisplayStr();
    }

    @Test
    public void newUserRegistersThroughTheEmailDomain() {
        account("acme-1");
        View page = pageView(EmailDomainValidationWizardPage.class);
        type(page, R.id.fragment_email_domain_validation_wizard_account_email_et, "dan@other.com");
        click(page, R.id.fragment_email_domain_validation_wizard_validate_account_email_button);
        // The domain check answers through a message dialog, so the test waits until that dialog
        // is showing.
        settle(() -> dialog() != null && dialog().isShowing());
        assertEquals("The email is not of the company's domain", dialogText());
        clickDialog(R.id.message_dlg_ok_btn);

        type(page, R.id.fragment_email_domain_validation_wizard_account_email_et, "dan@acme.com");
        click(page, R.id.fragment_email_domain_validation_wizard_validate_account_email_button);
        // The code entry appears only after the acme.com address is accepted, so the test waits
        // for its wrapper to become visible.
        settle(() -> page.findViewById(R.id.fragment_email_domain_validation_wizard_enter_validation_code_wrapper).getVisibility() == View.VISIBLE);
        click(page, R.id.fragment_email_domain_validation_wizard_send_validation_code);
        // Pressing send with the code field still empty sets this error on the input layout.
        assertEquals("Can not be empty", ((TextInputLayout) page.findViewById(R.id.fragment_acount_domain_wizard_activation_code_input_layout)).getError());
        // The code is looked up under ACME-1 although acme-1 was typed, so the number stored for
        // the account is the uppercase one.
        type(page, R.id.fragment_email_domain_validation_wizard_enter_validation_code_edit_text, server.accountCode("ACME-1", "dan@acme.com"));
        click(page, R.id.fragment_email_domain_validation_wizard_send_validation_code);
        createProfile("Dan", "5550188", "dan@acme.com");
        assertEquals("ACME-1", defaultPayment());
    }

    /** Fills the editor as it opens from the wizard and creates the profile, activated with the code sent to its phone. */
    private void createProfile(String first, String phone, String email) {
        View editor = pageView(ProfileEditorFragment.class);
        // The last name is always Acme and the password secret1; the username is the first name in
        // lower case, for example dan.
        fillNewProfile(editor, first, "Acme", phone, email, "secret1");
        type(editor, R.id.profile_editor_username_et, first.toLowerCase());
        click(editor, R.id.profile_editor_create_update_btn);
        clickDialog(R.id.message_dlg_ok_btn); // charges agreement
        View codeView = editor.findViewById(R.id.profile_editor_activation_code_view);
        settle(() -> codeView.getVisibility() == View.VISIBLE);
        // The activation code is keyed by the customer id of the current profile, so that profile
        // must already be stored by the time the code view shows.
        enterCode(codeView, server.activationCode(AppState.getCurrentProfile(context(), false).getCustId()));
        // The wizard is done once the activity finishes.
        settle(() -> activity.isFinishing());
    }

    @Test
    public void withoutAnEmailTheWizardGoesOnToTheProfile() {
        account("acme-1");
        // Skips domain validation and goes straight to the profile editor.
        click(pageView(EmailDomainValidationWizardPage.class), R.id.fragment_email_domain_validation_wizard_dont_have_email_button);
        assertNotNull(pageView(ProfileEditorFragment.class));
    }

    @Test
    public void employeeWithAProfileSignsInByEmployeeId() {
        account("Globex");
        View page = pageView(EmployeeIdValidationFragment.class);
        type(page, R.id.fragment_employee_id_validation_wizard_employee_id, "G-1");
        click(page, R.id.fragment_employee_id_validation_wizard_validate_account_by_id_btn);
        // The first validation of G-1 is expected to bring back the id entry, from which back is
        // tested.
        settle(() -> page.findViewById(R.id.fragment_employee_id_validation_wizard_account_employee_id_wrapper).getVisibility() == View.VISIBLE);
        // handleBackButton returns true while the page still has a step of its own to undo.
        assertTrue(page(EmployeeIdValidationFragment.class).handleBackButton()); // back to the id
        click(page, R.id.fragment_employee_id_validation_wizard_validate_account_by_id_btn);
        settle(() -> page.findViewById(R.id.fragment_employee_validation_wizard_resend_code_btn).isShown());
        // Keeps the current code so that the resend can be shown to replace it with a different
        // one.
        String first = server.accountCode("GLOBEX-1", "G-1");
        click(page, R.id.fragment_employee_validation_wizard_resend_code_btn);
        settle(() -> !first.equals(server.accountCode("GLOBEX-1", "G-1")));
        type(page, R.id.fragment_employee_id_validation_wizard_enter_validation_code_edit_text, server.accountCode("GLOBEX-1", "G-1"));
        click(page, R.id.fragment_employee_validation_wizard_validate_btn);
        // Customer 101 is the existing profile the server signs in for employee G-1.
        settle(() -> AppState.getCurrentProfile(context(), false).getCustId() == 101);
        assertEquals("GLOBEX-1", defaultPayment());
    }

    @Test
    public void newEmployeeGoesOnToProfileCreationWithTheAccount() {
        account("GLOBEX-1");
        View page = pageView(EmployeeIdValidationFragment.class);
        type(page, R.id.fragment_employee_id_validation_wizard_employee_id, "G-7");
        click(page, R.id.fragment_employee_id_validation_wizard_validate_account_by_id_btn);
        settle(() -> page.findViewById(R.id.fragment_employee_validation_wizard_validate_btn).isShown());
        // G-7 has no profile, so a valid code leads to the editor rather than to a sign-in.
        type(page, R.id.fragment_employee_id_validation_wizard_enter_validation_code_edit_text, server.accountCode("GLOBEX-1", "G-7"));
        click(page, R.id.fragment_employee_validation_wizard_validate_btn);
        assertNotNull(pageView(ProfileEditorFragment.class));
    }

    @Test
    public void skipLeavesTheEmployeeIdForTheNextStep() {
        account("INITECH-1");
        pageView(EmployeeIdValidationFragment.class);
        // The options menu item acts as skip: it returns true and moves on to email domain
        // validation.
        assertTrue(page(EmployeeIdValidationFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.profile_menu_action_show_options)));
        assertNotNull(pageView(EmailDomainValidationWizardPage.class));
    }

    @Test
    public void unknownAccountPasswordlessAccountAndForgottenNumber() {
        account("NOPE-9");
        settle(() -> dialog() != null && dialog().isShowing());
        assertEquals("Could not find account", dialogText());
        clickDialog(R.id.message_dlg_ok_btn);

        // Forgot number shows a hint dialog and leaves the question page in place.
        click(pageView(AccountQuestionWizardPage.class), R.id.fragment_account_question_forgot_btn);
        assertTrue(dialogText().contains("account number"));
        clickDialog(R.id.message_dlg_ok_btn);

        // typed by its name, the account the look-up returned is passed on
        type(pageView(AccountQuestionWizardPage.class), R.id.fragment_account_question_account_id_et, "Umbrella");
        click(pageView(AccountQuestionWizardPage.class), R.id.fragment_account_question_continue_btn);
        createProfile("Uma", "5550177", "uma@example.com");
        assertEquals("UMB-1", defaultPayment());
    }

    @Test
    public void theAccountListAsksForThePhonePermission() {
        // The permission is denied first, so opening the account list has to request it.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        account("Corp");
        settle(() -> shadowOf(activity).getLastRequestedPermission() != null);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // Answers the recorded request by its own request code, as a real grant would.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_GRANTED});
        pageView(AccountListWizardPage.class);
        assertEquals("5550101", page(AccountListWizardPage.class).getPhoneNum());
    }

    @Test
    public void severalAccountsAreListedAndOneSignsInWithTheDevicePhone() {
        account("Corp");
        View page = pageView(AccountListWizardPage.class);
        // Row 0 is the CORP-E account.
        shadowOf((android.widget.ListView) page.findViewById(R.id.account_list_view)).performItemClick(0);
        clickDialog(R.id.message_dlg_ok_btn); // "Are you sure you want to sign in with Corp"
        View codeView = page.findViewById(R.id.fragment_employee_validation_wizard_enter_validation_code_wrapper);
        settle(() -> codeView.getVisibility() == View.VISIBLE);
        // The first back hides the code entry and is consumed; the second returns false because
        // nothing is left to undo.
        assertTrue(page(AccountListWizardPage.class).handleBackButton());
        assertFalse(codeView.isShown());
        assertFalse(page(AccountListWizardPage.class).handleBackButton());

        shadowOf((android.widget.ListView) page.findViewById(R.id.account_list_view)).performItemClick(0);
        clickDialog(R.id.message_dlg_ok_btn);
        settle(() -> codeView.getVisibility() == View.VISIBLE);
        enterCode(codeView, server.accountCode("CORP-E", "5550101"));
        settle(() -> AppState.getCurrentProfile(context(), false).getCustId() == 101);
        assertEquals("CORP-E", defaultPayment());
    }

    @Test
    public void twoProfilesWithThePhoneAreOfferedToChooseFrom() {
        // A second profile with the device phone 5550101 makes the sign-in ambiguous, so a choice
        // dialog appears.
        Ws_Profile twin = new Ws_Profile(0, "JL1", "twin@example.com", "5550101", "Ann", "Twin");
        Ws_Profile saved = saveProfile(twin);
        account("Corp");
        View page = pageView(AccountListWizardPage.class);
        // Row 1 is the CORP-W account.
        shadowOf((android.widget.ListView) page.findViewById(R.id.account_list_view)).performItemClick(1);
        clickDialog(R.id.message_dlg_ok_btn);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount());
        // Item 1 is the saved twin profile, whose email keys the code.
        shadowOf(choice).clickOnItem(1);
        View codeView = page.findViewById(R.id.fragment_employee_validation_wizard_enter_validation_code_wrapper);
        settle(() -> codeView.getVisibility() == View.VISIBLE);
        enterCode(codeView, server.accountCode("CORP-W", "twin@example.com"));
        // saved carries the customer id the server assigned, since twin was created with 0.
        settle(() -> AppState.getCurrentProfile(context(), false).getCustId() == saved.getCustId());
        assertEquals("CORP-W", defaultPayment());
    }
}
