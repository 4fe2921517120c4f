/*
 * Runs sign-in, sign-up, connect and disconnect for Facebook, Google and Apple through the profile
 * pages, then checks the stored profile or the server replacement's copy. Shadows replace
 * Facebook's LoginManager and GraphRequest and keep the app's callback and last Graph request in
 * static fields, so answerFacebook can complete them in order: login result first, then the "me"
 * request it triggers. Google's answer is fed back as the result of the activity the app started.
 * Apple's answer comes as a redirect caught by the dialog's WebView client, or as a token response
 * handed straight to the callback. initParams runs before the activity starts and decides which
 * buttons and OAuth logic appear.
 */
package com.sellarel.jlimomapprototype.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.v1.AppleAccessTokenCallback;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.UserRepository;
import com.sellarel.jlimomapprototype.fragment.profile.OptionsFragment;
import com.sellarel.jlimomapprototype.fragment.profile.StartProfileFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.AppleConstants;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.LoginWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.phonenumberlogin.PhoneNumberWizardLoginPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.usernamelogin.UsernameLoginWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.ws.obj.OAuthProviderType;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Facebook, Google and Apple cannot sign in here: each test hands in the service's answer (the
 * Facebook callback and Graph response, Google's activity result, Apple's redirect) and the app runs
 * from there to the server replacement (Apple's token endpoint included).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProfileSocialSignInTest.ShadowLoginManager.class, ProfileSocialSignInTest.ShadowGraphRequest.class},
        instrumentedPackages = {"com.facebook"})
public class ProfileSocialSignInTest extends ProfileTestSupport {

    /** Facebook's login screen stands in: the callback is kept for the test to answer. */
    @Implements(LoginManager.class)
    public static class ShadowLoginManager {
        /**
         * Set when the app registers with the login manager; answerFacebook calls it, so the
         * Facebook button must have been set up first.
         */
        static FacebookCallback<LoginResult> callback;
        /**
         * Set only when the app starts the Facebook login, so a test can check that the button
         * click reached it.
         */
        static boolean loginStarted;

        @Implementation
        protected void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> facebookCallback) {
            callback = facebookCallback;
        }

        @Implementation
        protected void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
            loginStarted = true;
        }
    }

    /** The Graph API stands in: the request is kept for the test to answer. */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        static GraphRequest last;
        @RealObject
        GraphRequest real;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // Keeps the real request so the test can call its callback; returning null means
            // nothing is sent.
            last = real;
            return null;
        }
    }

    private void answerFacebook(String id, String email, String first, String last) throws Exception {
        List<String> permissions = List.of("public_profile", "email");
        // The Facebook id doubles as the token's user id. The token is made current so any code
        // that reads the current token sees it.
        AccessToken token = new AccessToken("fb-token-" + id, "100000000000001", id, permissions, null, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // On success the app asks the Graph API for the user's details; the shadow captures that
        // request, which is then answered with this JSON.
        ShadowLoginManager.callback.onSuccess(new LoginResult(token, Collections.emptySet(), Collections.emptySet()));
        GraphRequest request = ShadowGraphRequest.last;
        JSONObject me = new JSONObject().put("id", id).put("email", email).put("first_name", first).put("last_name", last);
        request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me));
    }

    private void answerGoogle(String id, String email) {
        Intent signIn = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Builds the account with token "g-token-" plus the id, which googleSignInAccount later
        // checks through DeviceUtils, and an expiry of Long.MAX_VALUE so it never lapses during
        // the test.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "g-token-" + id, email, null, null, null, null,
                Long.MAX_VALUE, "obf-" + id, Collections.emptySet());
        // The result must go to the same intent the app started for it to reach the app's result
        // handling.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /** Apple's token endpoint answers with the given status and body. */
    private void answerAppleTokens(int code, String body) throws Exception {
        // The call is made but never executed; it only gives onResponse a call built for Apple's
        // token URL.
        Request request = new Request.Builder().url(AppleConstants.TOKENURL).build();
        new AppleAccessTokenCallback(activity, "").onResponse(new OkHttpClient().newCall(request), new Response.Builder().request(request)
                .protocol(Protocol.HTTP_1_1).code(code).message("-").body(ResponseBody.create(MediaType.parse("text/html"), body)).build());
    }

    // Social buttons are found by tag inside the login page's social media wrapper.
    private View socialButton(String tag) {
        return pageView(LoginWizardFragment.class).findViewById(R.id.social_media_wrapper).findViewWithTag(tag);
    }

    private void openLogin() {
        start((Bundle) null);
        click(pageView(StartProfileFragment.class), R.id.fragment_start_profile_login_button);
    }

    /** The new-profile dialog: the user adds the names and phone number and accepts the charges. */
    private void fillNewProfileDialog(String first, String last, String phone) {
        // Waits until the dialog with the OK button is showing, since the provider's answer opens
        // it asynchronously.
        settle(() -> dialog() != null && dialog().findViewById(R.id.verify_profile_ok_btn) != null && dialog().isShowing());
        typeDialog(R.id.verify_profile_first_name_et, first);
        typeDialog(R.id.verify_profile_last_name_et, last);
        typeDialog(R.id.verify_profile_phone_number_view, phone);
        ((CheckBox) dialog().findViewById(R.id.verify_profile_charges_cb)).setChecked(true);
        clickDialog(R.id.verify_profile_ok_btn);
    }

    private Ws_Profile completeNewProfile(String first, String last, String phone) {
        fillNewProfileDialog(first, last, phone);
        // 103 is the id the server replacement gives a new profile in these tests, so this waits
        // for the save to finish.
        settle(() -> AppState.getCurrentProfile(context(), false).getCustId() == 103);
        pageView(ProfileEditorFragment.class);
        Ws_Profile stored = AppState.getCurrentProfile(context(), false);
        assertTrue(stored.isChargeAgree());
        assertEquals(phone, stored.getPhoneNumber());
        return stored;
    }

    @Test
    public void facebookSignInOfANewUserStoresANewProfile() throws Exception {
        initParams("{\"mobileShowFacebookLogin\":true}");
        openLogin();
        socialButton("FACEBOOK-BUTTON-TAG").performClick();
        assertTrue(ShadowLoginManager.loginStarted);
        answerFacebook("fb-7", "dan@example.com", "Dan", "Fisher");
        Ws_Profile stored = completeNewProfile("Dan", "Fisher", "5550177");
        assertEquals("fb-7", stored.getFacebookUID());
        assertEquals("dan@example.com", stored.getEmail());
    }

    @Test
    public void facebookSignUpWithAPhoneNumberInUseLeadsToSignInWithIt() throws Exception {
        initParams("{\"mobileShowFacebookLogin\":true,\"enablePhoneNumLogin\":true}");
        openLogin();
        // With phone login enabled, the wizard opens on the phone page; skipping it moves to the
        // user name page, where the social buttons are used.
        click(pageView(PhoneNumberWizardLoginPage.class), R.id.login_phone_skip_btn);
        pageView(UsernameLoginWizardPage.class);
        socialButton("FACEBOOK-BUTTON-TAG").performClick();
        answerFacebook("fb-3", "ann@example.com", "Ann", "Rider");
        fillNewProfileDialog("Ann", "Rider", "5550101");
        // Ann's phone number is already in use, so saving the new profile brings up a message
        // offering to sign in with it instead.
        settle(() -> dialog().findViewById(R.id.message_dlg_no_btn) != null && dialog().isShowing());
        clickDialog(R.id.message_dlg_no_btn); // "Sign In"
        View phonePage = pageView(PhoneNumberWizardLoginPage.class);
        // Choosing sign-in returns to the phone page and closes the user name page; Ann's password
        // then signs in as 101.
        assertEquals(null, page(UsernameLoginWizardPage.class));
        type(phonePage, R.id.login_phone_password_et, "ride101");
        click(phonePage, R.id.login_phone_sign_in_btn);
        settle(() -> AppState.getCurrentProfile(context(), false).getCustId() == 101);
    }

    @Test
    public void facebookConnectsAndDisconnectsWithTheNewOAuthLogic() throws Exception {
        // The "oauth" entry for FACEBOOK turns on the OAuth logic; connecting is done from the
        // options page's switch.
        initParams("{\"mobileShowFacebookLogin\":true,\"oauth\":{\"FACEBOOK\":\"fb-app\"}}");
        signIn(101);
        start((Bundle) null);
        settle(() -> title().equals("Profile Details"));
        shadowOf(activity).clickMenuItem(R.id.profile_editor_menu_options);
        CompoundButton facebookSwitch = pageView(OptionsFragment.class).findViewById(R.id.options_facebook_switch);
        facebookSwitch.setChecked(true);
        answerFacebook("fb-8", "ann@example.com", "Ann", "Rider");
        settle(() -> AppState.getCurrentProfile(context(), false).getConnectedOAuthProviders().contains(OAuthProviderType.FACEBOOK));
        assertTrue(facebookSwitch.isChecked());
        facebookSwitch.setChecked(false);
        settle(() -> AppState.getCurrentProfile(context(), false).getConnectedOAuthProviders().isEmpty());
        // The server's copy is fetched again to show the disconnect reached the service, not just
        // the stored profile.
        assertFalse(signIn(101).getConnectedOAuthProviders().contains(OAuthProviderType.FACEBOOK));
    }

    @Test
    public void googleSignInOfANewUserStoresANewProfile() {
        openLogin();
        socialButton("GOOGLE-BUTTON-TAG").performClick();
        answerGoogle("g-5", "gina@example.com");
        Ws_Profile stored = completeNewProfile("Gina", "Gray", "5550155");
        assertEquals("g-5", stored.getGoogleUID());
        assertEquals("gina@example.com", stored.getEmail());
        assertEquals("g-token-g-5", DeviceUtils.getGoogleToken(context()));
    }

    @Test
    public void googleSingleSignInWithNoConnectedProfileOffersANewOne() {
        // With an OAuth client for Google, a Google account with no connected profile leads to an
        // offer to create one.
        initParams("{\"oauth\":{\"GOOGLE\":\"g-client\"}}");
        openLogin();
        socialButton("GOOGLE-BUTTON-TAG").performClick();
        answerGoogle("g-6", "hal@example.com");
        // the offer closed, a profile this device saves then does not get the Google account
        settle(() -> dialog() != null && dialog().findViewById(R.id.verify_profile_cancel_btn) != null && dialog().isShowing());
        clickDialog(R.id.verify_profile_cancel_btn);
        // Ann is saved on the device while signed out, and the second Google sign-in still offers
        // a new profile with the Google email.
        Ws_Profile ann = signIn(101);
        new UserRepository(context()).logoutLocal();
        saveProfile(ann);
        socialButton("GOOGLE-BUTTON-TAG").performClick();
        answerGoogle("g-6", "hal@example.com");
        assertEquals("hal@example.com", completeNewProfile("Hal", "Hill", "5550166").getEmail());
    }

    @Test
    public void googleSingleSignInWithTheServiceUnreachableTellsTheError() {
        initParams("{\"oauth\":{\"GOOGLE\":\"g-client\"}}");
        openLogin();
        socialButton("GOOGLE-BUTTON-TAG").performClick();
        // Stopping the server after the click and before the answer makes the backend call fail,
        // so the app shows an error dialog and hides its progress layout.
        server.stop();
        answerGoogle("g-6", "hal@example.com");
        settle(() -> dialog() != null && dialog().findViewById(R.id.message_dlg_text) != null && dialog().isShowing());
        assertEquals(View.GONE, activity.getProgressLayout().getVisibility());
    }

    @Test
    public void googleConnectsAndDisconnects() {
        signIn(101);
        start((Bundle) null);
        settle(() -> title().equals("Profile Details"));
        shadowOf(activity).clickMenuItem(R.id.profile_editor_menu_options);
        CompoundButton googleSwitch = pageView(OptionsFragment.class).findViewById(R.id.options_google_switch);
        googleSwitch.setChecked(true);
        answerGoogle("g-9", "ann@example.com");
        settle(() -> "g-9".equals(AppState.getCurrentProfile(context(), false).getGoogleUID()));
        assertEquals("g-9", signIn(101).getGoogleUID());
        googleSwitch.setChecked(false);
        // Disconnecting clears the Google id to an empty string rather than null.
        settle(() -> "".equals(AppState.getCurrentProfile(context(), false).getGoogleUID()));
        assertFalse(googleSwitch.isChecked());
    }

    @Test
    public void appleSignInGetsTokensFromAppleAndStoresANewProfile() {
        initParams("{\"oauth\":{\"APPLE\":\"apple-client\"}}");
        openLogin();
        socialButton("APPLE-BUTTON-TAG").performClick();
        // The Apple dialog's content holds the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(AppleConstants.AUTHURL + "?response_type=code"));
        // Pages under Apple's auth URL load in the WebView; only the redirect URI is caught.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AppleConstants.AUTHURL + "/signin")); // Apple's own pages load
        // The redirect carries the code, client secret and email. The token endpoint replacement
        // answers the code "c0de7" with refresh token "refresh-c0de7", which the app stores.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                AppleConstants.REDIRECT_URI + "?success=true&code=c0de7&clientSecret=s3cret&email=eve@example.com");
        assertEquals("eve@example.com", completeNewProfile("Eve", "Apple", "5550188").getEmail());
        assertEquals("refresh-c0de7", DeviceUtils.getAppleRefreshToken(context()));

        AtomicReference<String> idToken = new AtomicReference<>();
        // The stored refresh token is exchanged for an id token, which is expected to have three
        // dot-separated parts like a JWT.
        activity.verifyAppleRefreshToken(idToken::set);
        waitUntil(() -> idToken.get() != null);
        assertEquals(3, idToken.get().split("\\.").length);

        new UserRepository(context()).logoutLocal(); // the same Apple account signs in to that profile
        openLogin();
        socialButton("APPLE-BUTTON-TAG").performClick();
        webView = (WebView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
        // This redirect has no email, yet it still signs in to profile 103, the profile created
        // for the same Apple account.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AppleConstants.REDIRECT_URI + "?success=true&code=c0de7&clientSecret=s3cret");
        settle(() -> AppState.getCurrentProfile(context(), false).getCustId() == 103);
    }

    @Test
    public void appleTokensAreReadAsTheEndpointSendsThem() throws Exception {
        initParams("{\"oauth\":{\"APPLE\":\"apple-client\"}}");
        openLogin();
        // A 503 with an HTML body is handled first; after it, a valid 200 answer must still lead
        // to the new-profile dialog.
        answerAppleTokens(503, "<html><body>Service Unavailable</body></html>");
        String claims = Base64.getUrlEncoder().withoutPadding() // base64url, as a JWT has it
                .encodeToString("{\"sub\":\"001234.f0e1d2c3.0042\",\"email\":\"zo\u00eb@example.com\"}".getBytes(StandardCharsets.UTF_8));
        // The id token has a fixed header, the base64url claims with a non-ASCII email, and a
        // placeholder signature, so the app must decode the claims as UTF-8 to read the email.
        answerAppleTokens(200, new JSONObject().put("access_token", "a-1").put("refresh_token", "refresh-1").put("expires_in", 3600)
                .put("id_token", "eyJhbGciOiJub25lIn0." + claims + ".c2ln").toString());
        settle(() -> dialog() != null && dialog().findViewById(R.id.verify_profile_ok_btn) != null && dialog().isShowing());
    }
}
