/*
 * Robolectric tests that drive ProfileActivity through its fragment pages against the test server.
 * They cover signing up from the launcher with an activation code, signing in by phone number or
 * user name, the forgotten-password and change-password dialogs, viewing, editing and deleting a
 * signed-in profile, Back and Up navigation, and recreating the screen. Page lookup, typing,
 * clicks, dialogs, the activity field and settle come from ProfileTestSupport. Several tests
 * confirm a change on the server by signing in again through UserRepository with the new
 * credentials and waiting for a profile to be emitted.
 */
package com.sellarel.jlimomapprototype.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.launcher.LauncherActivity;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.UserRepository;
import com.sellarel.jlimomapprototype.fragment.profile.OptionsFragment;
import com.sellarel.jlimomapprototype.fragment.profile.StartProfileFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.LoginWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.phonenumberlogin.PhoneNumberWizardLoginPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.usernamelogin.UsernameLoginWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ProfileTestSupport {

    /**
     * Types a login and the shared password "ride101" into the page of the given fragment type,
     * then presses its sign-in button. The same helper serves the phone-number and user-name
     * pages.
     */
    private void signInWith(Class<? extends androidx.fragment.app.Fragment> pageType, int loginId, String login, int passwordId, int buttonId) {
        View page = pageView(pageType);
        type(page, loginId, login);
        type(page, passwordId, "ride101");
        click(page, buttonId);
    }

    @Test
    public void newUserFromTheAppsStartCreatesAndActivatesAProfile() {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No profile is stored, so the launcher starts the profile screen instead of the main
        // screen and stays alive.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(launcher.isFinishing()); // it waits for the profile screen's answer

        // The profile screen is built from the very intent the launcher started.
        start(next);
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_sign_up_button);
        View editor = pageView(ProfileEditorFragment.class);
        assertEquals("New profile", title());
        fillNewProfile(editor, "Cara", "Newman", "5550199", "cara@example.com", "secret1");
        click(editor, R.id.profile_editor_create_update_btn);
        clickDialog(R.id.message_dlg_ok_btn); // charges agreement
        View codeView = editor.findViewById(R.id.profile_editor_activation_code_view);
        settle(() -> codeView.getVisibility() == View.VISIBLE);
        // Right after creation, before activation, the new profile is already current with the id
        // the server assigned, 103.
        assertEquals(103, AppState.getCurrentProfile(context(), false).getCustId());

        // The code comes from the test server. Once it is entered, the screen finishes and the
        // server no longer holds a code for 103.
        enterCode(codeView, server.activationCode(103));
        settle(() -> activity.isFinishing());
        assertNull(server.activationCode(103));
        assertEquals("Cara", AppState.getCurrentProfile(context(), false).getNameFirst());
        List<Ws_Profile> signedIn = new ArrayList<>(); // with the sign-up's password, the phone number as typed
        // The number was typed as 5550199 at sign-up; signing in with 555-0199 must still find the
        // same profile.
        new UserRepository(context()).signIn("555-0199", "secret1").subscribe(signedIn::add);
        waitUntil(() -> !signedIn.isEmpty());
    }

    @Test
    public void signOutThenSignInAgainWithPhoneNumberAndPassword() {
        signIn(101);
        // A null bundle opens the screen with no arguments, so which page shows depends only on
        // the stored profile.
        start((Bundle) null);
        pageView(ProfileEditorFragment.class);
        settle(() -> title().equals("Profile Details"));
        shadowOf(activity).clickMenuItem(R.id.profile_editor_menu_options);
        click(pageView(OptionsFragment.class), R.id.options_sign_out_btn);
        settle(() -> activity.isFinishing());
        // Signing out clears the current profile to customer id 0 and ends the screen.
        assertEquals(0, AppState.getCurrentProfile(context(), false).getCustId());

        // The finished screen started a fresh profile screen, which is built here to sign in
        // again.
        start(shadowOf(activity).getNextStartedActivity());
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_login_button);
        assertNotNull(pageView(LoginWizardFragment.class));
        click(pageView(PhoneNumberWizardLoginPage.class), R.id.login_phone_new_profile_btn);
        pageView(ProfileEditorFragment.class);
        activity.onBackPressed(); // back from "Create profile" to Login, the screen stays
        settle(() -> page(ProfileEditorFragment.class) == null);
        assertFalse(activity.isFinishing());
        // The phone number 5550101 with password ride101 belongs to customer 101; the screen
        // returns RESULT_OK.
        signInWith(PhoneNumberWizardLoginPage.class, R.id.login_phone_number_view, "5550101",
                R.id.login_phone_password_et, R.id.login_phone_sign_in_btn);
        settle(() -> activity.isFinishing());
        assertEquals(101, AppState.getCurrentProfile(context(), false).getCustId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void signInWithUserNameAfterSkippingThePhonePage() {
        start((Bundle) null);
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_login_button);
        // Skipping the phone page leads to the user-name page.
        click(pageView(PhoneNumberWizardLoginPage.class), R.id.login_phone_skip_btn);
        View page = pageView(UsernameLoginWizardPage.class);
        type(page, R.id.login_username_et, "ann");
        type(page, R.id.login_username_password_et, "wrong");
        click(page, R.id.login_username_sign_in_btn);
        // A wrong password keeps the screen open with an error dialog; the right one then signs in
        // on the same page.
        settle(() -> dialog() != null && dialog().isShowing());
        assertEquals("Wrong user name or password", dialogText());
        signInWith(UsernameLoginWizardPage.class, R.id.login_username_et, "ann", R.id.login_username_password_et, R.id.login_username_sign_in_btn);
        settle(() -> activity.isFinishing());
        assertEquals(101, AppState.getCurrentProfile(context(), false).getCustId());
    }

    @Test
    public void forgottenPasswordSendsTheRestoreLink() {
        // With only requireProfileForWork set, the login button opens straight onto the user-name
        // page.
        initParams("{\"requireProfileForWork\":true}");
        start((Bundle) null);
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_login_button);
        click(pageView(UsernameLoginWizardPage.class), R.id.login_username_forgot_password_btn);
        typeDialog(R.id.fp_user_name_et, "ann");
        clickDialog(R.id.fp_dlg_yes_btn);
        settle(() -> dialog().findViewById(R.id.message_dlg_text) != null);
        // The reply names the e-mail address on file for the user name.
        assertEquals("A link to restore your password was sent to ann@example.com", dialogText());
    }

    @Test
    public void signedInProfileIsShownEditedAndSaved() {
        signIn(101);
        start((Bundle) null);
        View editor = pageView(ProfileEditorFragment.class);
        settle(() -> title().equals("Profile Details"));
        assertEquals("Ann", ((EditText) editor.findViewById(R.id.profile_editor_first_name_et)).getText().toString());
        // In view mode the fields are shown but cannot be edited.
        assertFalse(editor.findViewById(R.id.profile_editor_first_name_et).isEnabled());
        // Opening the signed-in profile also fetches its e-hail profile into the database, polled
        // since it arrives asynchronously.
        settle(() -> new DbProvider(context()).getEhailProfile(101) != null);
        assertTrue(new DbProvider(context()).getEhailProfile(101).contains("EH-101"));

        // The create/update button first switches to edit mode, titled "Edit profile"; pressed
        // again while editing, it saves.
        click(editor, R.id.profile_editor_create_update_btn);
        assertEquals("Edit profile", title());
        click(editor, R.id.profile_editor_cancel_btn);
        assertEquals("Profile Details", title());
        shadowOf(activity).clickMenuItem(R.id.profile_editor_menu_options);
        pageView(OptionsFragment.class);
        // Back closes the options page first and then edit mode, and never the screen itself.
        activity.onBackPressed(); // Back leaves the options, then the edit, not the screen
        settle(() -> page(OptionsFragment.class) == null);
        click(editor, R.id.profile_editor_create_update_btn);
        activity.onBackPressed();
        assertEquals("Profile Details", title());
        assertFalse(activity.isFinishing());

        click(editor, R.id.profile_editor_create_update_btn);
        type(editor, R.id.profile_editor_last_name_et, "Rydell");
        click(editor, R.id.profile_editor_create_update_btn);
        settle(() -> activity.isFinishing());
        // signIn(101) returns the profile with the last name just saved.
        assertEquals("Rydell", signIn(101).getNameLast());
    }

    @Test
    public void passwordIsChangedFromTheOptions() {
        signIn(101);
        start((Bundle) null);
        settle(() -> title().equals("Profile Details"));
        shadowOf(activity).clickMenuItem(R.id.profile_editor_menu_options);
        View options = pageView(OptionsFragment.class);
        assertEquals("Options", title());
        click(options, R.id.options_change_password_btn);
        // The current password is ride101; the new one must be typed twice.
        typeDialog(R.id.cp_current_password_et, "ride101");
        typeDialog(R.id.cp_password_et, "newpass1");
        typeDialog(R.id.cp_confirm_passwork_et, "newpass1");
        clickDialog(R.id.cp_dlg_yes_btn);
        settle(() -> "Password has been changed".equals(ShadowToast.getTextOfLatestToast()));
        List<Ws_Profile> signedIn = new ArrayList<>();
        // Signing in with the new password proves the change reached the server.
        new UserRepository(context()).signIn("ann", "newpass1").subscribe(signedIn::add);
        waitUntil(() -> !signedIn.isEmpty());

        click(options, R.id.options_change_password_btn);
        // The change-password dialog links to the same forgotten-password flow as the login page.
        clickDialog(R.id.forgot_password_tv);
        typeDialog(R.id.fp_user_name_et, "ann");
        clickDialog(R.id.fp_dlg_yes_btn);
        settle(() -> dialog().findViewById(R.id.message_dlg_text) != null);
        assertEquals("A link to restore your password was sent to ann@example.com", dialogText());
    }

    @Test
    public void afterSignInTheCompanyAsksForAPassword() {
        // Per-company parameters under the company id JL1 ask signed-in users to create a
        // password.
        initParams("{\"compParameters\":{\"JL1\":{\"askToCreatePasswordOnSingIn\":true}}}");
        Ws_Profile bob = signIn(102);
        start((Bundle) null);
        pageView(ProfileEditorFragment.class);
        // Handing the profile to setProfile once the editor is showing is what raises the
        // create-password dialog here.
        activity.setProfile(bob);
        settle(() -> dialog() != null && dialog().findViewById(R.id.cp_dlg_yes_btn) != null && dialog().isShowing());
        typeDialog(R.id.cp_username_et, "bobby");
        typeDialog(R.id.cp_password_et, "secret2");
        typeDialog(R.id.cp_confirm_passwork_et, "secret2");
        clickDialog(R.id.cp_dlg_yes_btn);
        settle(() -> dialog().findViewById(R.id.message_dlg_text) != null && dialogText().equals("Password saved"));
        clickDialog(R.id.message_dlg_ok_btn);
        settle(() -> activity.isFinishing());
        List<Ws_Profile> signedIn = new ArrayList<>();
        // The user name and password chosen in the dialog can now be used to sign in.
        new UserRepository(context()).signIn("bobby", "secret2").subscribe(signedIn::add);
        waitUntil(() -> !signedIn.isEmpty());
    }

    @Test
    public void deletedProfileSignsTheUserOut() {
        signIn(101);
        start((Bundle) null);
        pageView(ProfileEditorFragment.class);
        settle(() -> title().equals("Profile Details"));
        shadowOf(activity).clickMenuItem(R.id.profile_editor_menu_delete);
        clickDialog(R.id.message_dlg_ok_btn);
        settle(() -> activity.isFinishing());
        // Deleting signs the user out (customer id 0), and the screen ends by starting a new
        // profile screen.
        assertEquals(0, AppState.getCurrentProfile(context(), false).getCustId());
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backHomeAndTheCallersResult() {
        start((Bundle) null);
        pageView(StartProfileFragment.class);
        assertEquals("Welcome", title());
        click(page(StartProfileFragment.class).requireView(), R.id.fragment_start_profile_login_button);
        pageView(PhoneNumberWizardLoginPage.class);
        assertEquals("Login", title());
        // Up, as the home menu item, pops the login wizard and returns to the start page.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(() -> page(LoginWizardFragment.class) == null);
        assertNotNull(page(StartProfileFragment.class));

        signIn(101);
        Bundle args = new Bundle();
        // Opened by a caller that checks the profile, closeActivity ends the screen with
        // RESULT_OK.
        args.putBoolean(ProfileActivity.CHECK_PROFILE_CALLER, true);
        start(args);
        pageView(ProfileEditorFragment.class);
        activity.setActivityTitle("Mine");
        assertEquals("Mine", title());
        assertFalse(activity.isOptionsFragmentRunning());
        activity.closeActivity();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedProfileReloadTellsTheErrorAndHidesTheProgress() {
        signIn(101);
        // The server is stopped but the field is kept. The reload fails, an error dialog shows,
        // and the progress layout is hidden again.
        server.stop();
        start((Bundle) null);
        pageView(ProfileEditorFragment.class);
        settle(() -> dialog() != null && dialog().findViewById(R.id.message_dlg_text) != null && dialog().isShowing());
        assertEquals(View.GONE, activity.getProgressLayout().getVisibility());
    }

    @Test
    public void theScreenRecreatedBuildsItsPagesAnew() {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context(), ProfileActivity.class)).setup();
        activity = controller.get();
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_login_button);
        pageView(LoginWizardFragment.class);
        // After recreation, opening login again must show exactly one LoginWizardFragment: the
        // pages are built fresh instead of piling onto restored ones.
        activity = controller.recreate().get(); // as after a language change, or the app ended in the background
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_login_button);
        pageView(PhoneNumberWizardLoginPage.class);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoginWizardFragment).count());
    }

    @Test
    public void openToEditShowsTheEditor() {
        Ws_Profile profile = signIn(101);
        Bundle args = new Bundle();
        // The key is given as a literal; with it, the editor opens already in edit mode.
        args.putBoolean("OPEN_TO_EDIT_PROFILE", true);
        start(args);
        View editor = pageView(ProfileEditorFragment.class);
        settle(() -> title().equals("Edit profile"));
        assertTrue(editor.findViewById(R.id.profile_editor_first_name_et).isEnabled());
        // The phone view's first child holds the stored phone number.
        assertEquals(profile.getPhoneNumber(), ((EditText) ((android.view.ViewGroup) editor.findViewById(R.id.profile_editor_phone_number_view)).getChildAt(0)).getText().toString());
    }
}
