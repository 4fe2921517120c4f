/*
 * Tests the profile flow's rules: which page the presenter picks for a stored profile and
 * settings, how the editor checks each field, activation by code, the privacy policy's agree and
 * decline paths, and the Access-A-Ride pages. The routing test drives the presenter alone against
 * a proxy view that records its calls. The other tests start the activity through the shared
 * support class, click views and wait with settle until the expected state shows. Tests share
 * state through AppState's stored current profile, which they set before starting the activity and
 * read afterwards.
 */
package com.sellarel.jlimomapprototype.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivityContract;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivityPresenter;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.AppLocalRepository;
import com.sellarel.jlimomapprototype.data.UserRepository;
import com.sellarel.jlimomapprototype.fragment.profile.mta.registration.RegistrationAccountFragment;
import com.sellarel.jlimomapprototype.fragment.profile.mta.start.StartProfileFragment;
import com.sellarel.jlimomapprototype.fragment.profile.privacypolicy.PrivacyPolicyFragment;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest extends ProfileTestSupport {

    /** The page the presenter opens for the stored profile (view calls, with an enum argument shown). */
    private static List<String> route(boolean accessARide, Ws_Profile stored, boolean createNew, boolean openToEdit, Ws_Profile signedIn) {
        // The stored profile reaches the presenter only through AppState, so it must be set before
        // the presenter runs.
        AppState.setCurrentProfile(context(), stored);
        List<String> calls = new ArrayList<>();
        // The proxy stands in for the whole view interface and returns null for every call. Each
        // call is recorded by method name, so the test compares the exact sequence of pages the
        // presenter asked for.
        ProfileActivityContract.View view = (ProfileActivityContract.View) Proxy.newProxyInstance(ProfileRulesTest.class.getClassLoader(),
                new Class<?>[]{ProfileActivityContract.View.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters. Only an enum first argument is
                    // added, so openEditProfileViewForMode(READ_ONLY) is recorded as
                    // "openEditProfileViewForMode:READ_ONLY".
                    calls.add(method.getName() + (args != null && args[0] instanceof Enum ? ":" + args[0] : ""));
                    return null;
                });
        // Overriding isAccessARide lets each case pick the Access-A-Ride branch from the test's
        // flag instead of the app's settings.
        ProfileActivityPresenter presenter = new ProfileActivityPresenter(view, new UserRepository(context()), new AppLocalRepository(context()) {
            @Override
            public boolean isAccessARide() {
                return accessARide;
            }
        });
        // A signed-in profile takes the after-sign-in path through processProfile, and the
        // createNew and openToEdit flags are then unused; otherwise init routes from the stored
        // profile.
        if (signedIn != null) {
            presenter.processProfile(signedIn);
        } else {
            presenter.init(createNew, openToEdit);
        }
        return calls;
    }

    /**
     * Builds a profile with the fixed code "JL1" and names "Ann Rider", so only the id, phone,
     * email and charge agreement vary between cases.
     */
    private static Ws_Profile profile(int custId, String phone, String email, boolean chargeAgree) {
        Ws_Profile profile = new Ws_Profile(custId, "JL1", email, phone, "Ann", "Rider");
        profile.setChargeAgree(chargeAgree);
        return profile;
    }

    @Test
    public void routingByProfileState() {
        // A profile with id 0 counts as no profile: the start login page opens.
        Ws_Profile none = new Ws_Profile(0);
        Ws_Profile complete = profile(101, "5550101", "ann@example.com", true);
        // Without a profile, only the Access-A-Ride flag picks the start page.
        assertEquals(List.of("hideProgress", "openStartLoginView"), route(false, none, false, false, null));
        assertEquals(List.of("hideProgress", "openStartMTALoginView"), route(true, none, false, false, null));
        // createNew opens the start login page even when a complete profile is stored.
        assertEquals(List.of("hideProgress", "openStartLoginView"), route(false, complete, true, false, null));
        // A complete stored profile opens the editor read-only, or for editing when openToEdit is
        // set.
        assertEquals(List.of("openEditProfileViewForMode:READ_ONLY"), route(false, complete, false, false, null));
        assertEquals(List.of("openEditProfileViewForMode:EDIT_PROFILE"), route(false, complete, false, true, null));
        // Under Access-A-Ride, a missing email sends the user to account registration, and a
        // missing charge agreement to the charge agreement page.
        assertEquals(List.of("openRegisterAccountView"), route(true, profile(101, "5550101", null, true), false, false, null));
        assertEquals(List.of("showChargeAgreeView"), route(true, profile(101, "5550101", "ann@example.com", false), false, false, null));
        // After sign-in a complete profile continues the sign-in, while an empty phone number
        // opens the editor so the user can fill it in.
        assertEquals(List.of("setSignInSignUpSuccess", "openEditProfileViewForMode:CONTINUE_SIGN_IN_PROCESS"), route(false, none, false, false, complete));
        assertEquals(List.of("setSignInSignUpSuccess", "openEditProfileViewForMode:EDIT_PROFILE"), route(false, none, false, false, profile(101, "", "a@b.c", true)));
    }

    /**
     * Returns the field's error text, or null when the field shows no error.
     */
    private static String error(View editor, int id) {
        CharSequence error = ((EditText) editor.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void editorValidatesEachField() {
        // With email used as login and required, the editor checks the email field. The last part
        // resets the params to "{}" and gets the user name check instead.
        initParams("{\"useEmailAsLogin\":true,\"emailReq\":true}");
        // The device's line number prefills the phone field; the test waits for the prefill and
        // then clears it, so the phone check fails.
        shadowOf(context().getSystemService(TelephonyManager.class)).setLine1Number("5550123");
        start((Bundle) null);
        activity.startSignUp();
        View editor = pageView(ProfileEditorFragment.class);
        // The phone number view is a group whose first child is the text field.
        EditText phone = (EditText) ((ViewGroup) editor.findViewById(R.id.profile_editor_phone_number_view)).getChildAt(0);
        settle(() -> phone.getText().toString().equals("5550123"));
        phone.setText("");
        click(editor, R.id.profile_editor_create_update_btn);
        assertEquals("First name required", error(editor, R.id.profile_editor_first_name_et));
        assertEquals("Last name required", error(editor, R.id.profile_editor_last_name_et));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.profile_editor_phone_number_error_tv).getVisibility());
        assertEquals("Email address required", error(editor, R.id.profile_editor_email_et));
        assertEquals("Password required", error(editor, R.id.profile_editor_password_et));
        assertEquals("Please confirm the password", error(editor, R.id.profile_editor_conf_password_et));

        // Second pass: names and phone are valid, "cara@" is not an email, "abc" has 3 of the 5
        // characters needed, and the confirmation "abd" differs.
        fillNewProfile(editor, "Cara", "Newman", "5550199", "cara@", "abc");
        type(editor, R.id.profile_editor_conf_password_et, "abd");
        click(editor, R.id.profile_editor_create_update_btn);
        assertNull(error(editor, R.id.profile_editor_first_name_et));
        assertEquals(View.GONE, editor.findViewById(R.id.profile_editor_phone_number_error_tv).getVisibility());
        assertEquals("Invalid email address", error(editor, R.id.profile_editor_email_et));
        assertEquals("Password must have at least 5 characters", error(editor, R.id.profile_editor_password_et));
        assertEquals("Passwords do not match", error(editor, R.id.profile_editor_conf_password_et));

        initParams("{}");
        activity.startSignUp();
        // Waits for a new editor whose view differs from the old one, so the checks below don't
        // read the earlier page.
        settle(() -> page(ProfileEditorFragment.class) != null && page(ProfileEditorFragment.class).requireView() != editor);
        View next = page(ProfileEditorFragment.class).requireView();
        // With no params the empty email is allowed, but the user name is then required.
        fillNewProfile(next, "Cara", "Newman", "5550199", "", "secret1");
        click(next, R.id.profile_editor_create_update_btn);
        assertEquals("User name required", error(next, R.id.profile_editor_username_et));
    }

    @Test
    public void activationWithAWrongCodeFailsAndWithTheSentCodeSucceeds() {
        List<Ws_Profile> saved = new ArrayList<>();
        // Id -1 saves a new profile to the server replacement; any error fails the test at once.
        ProfileUtils.saveProfile(context(), profile(-1, "5550144", "ida@example.com", true), null, new ProfileUtils.SaveProfileCallback() {
            public void onSuccess(Ws_Profile profile, String message) {
                saved.add(profile);
            }

            public void onError(String message, Ws_Base.ErrorType errorType) {
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> !saved.isEmpty());
        AppState.setCurrentProfile(context(), saved.get(0));
        start((Bundle) null);
        View editor = pageView(ProfileEditorFragment.class);
        settle(() -> editor.findViewById(R.id.profile_editor_activate_btn).getVisibility() == View.VISIBLE);
        click(editor, R.id.profile_editor_activate_btn);
        // The new profile gets id 103 on the server replacement, and its activation code appears
        // there once the activate button has been handled.
        settle(() -> server.activationCode(103) != null);
        String code = server.activationCode(103);
        View codeView = dialog().findViewById(R.id.activate_profile_code_view);
        // Picks a code sure to differ from the one sent: "2222" when the sent code is "1111",
        // otherwise "1111".
        enterCode(codeView, code.equals("1111") ? "2222" : "1111");
        settle(() -> "Invalid Activation Code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code only shows a toast; the dialog stays open for another try.
        assertTrue(dialog().isShowing());

        enterCode(codeView, code);
        settle(() -> activity.isFinishing());
        // After the right code the activity finishes and the server no longer holds a code for
        // 103.
        assertNull(server.activationCode(103));
    }

    /**
     * Signs in as 102, waits for the editor, then calls showChargeAgreeView directly to open the
     * privacy policy page.
     */
    private PrivacyPolicyFragment showPrivacyPolicy() {
        Ws_Profile profile = signIn(102);
        start((Bundle) null);
        pageView(ProfileEditorFragment.class);
        activity.showChargeAgreeView(profile);
        pageView(PrivacyPolicyFragment.class);
        assertEquals("Privacy Policy", title());
        return page(PrivacyPolicyFragment.class);
    }

    @Test
    public void privacyPolicyIsShownAndAgreed() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network when the page opens, it shows the no-connection layout; the network is
        // put back before Refresh so the page loads its URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrivacyPolicyFragment fragment = showPrivacyPolicy();
        View page = fragment.requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.privacy_policy_no_connection_layout).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(page, R.id.privacy_policy_refresh_btn);
        WebView webView = page.findViewById(R.id.privacy_policy_web_view);
        assertEquals("http://localhost:18080/privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(fragment.onBackButtonPressed());

        click(page, R.id.privacy_policy_agree_btn);
        // the stored profile is marked at once; the service keeps the agreement once it answers
        assertTrue(AppState.getCurrentProfile(context(), false).isChargeAgree());
        // signIn(102) fetches the server's copy again, so this waits until the server has stored
        // the agreement.
        settle(() -> signIn(102).isChargeAgree());
    }

    @Test
    public void declinedPrivacyPolicySignsTheUserOut() {
        click(showPrivacyPolicy().requireView(), R.id.privacy_policy_decline_btn);
        settle(() -> activity.isFinishing());
        // Declining signs the user out: the stored profile has id 0 and another activity is
        // started.
        assertEquals(0, AppState.getCurrentProfile(context(), false).getCustId());
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void accessARidePages() {
        start((Bundle) null);
        activity.openStartMTALoginView();
        // The Access-A-Ride start page's register button leads to the new-profile editor, and
        // completing account registration leads to the profile editor.
        click(pageView(StartProfileFragment.class), R.id.mta_start_register_btn);
        settle(() -> title().equals("New profile"));

        Ws_Profile profile = signIn(101);
        start((Bundle) null);
        activity.openRegisterAccountView(profile);
        click(pageView(RegistrationAccountFragment.class), R.id.registration_account_complete_btn);
        settle(() -> title().equals("Edit profile"));
    }
}
