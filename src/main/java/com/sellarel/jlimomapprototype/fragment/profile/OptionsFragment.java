/*
 * Shows the signed-in customer's account options: Facebook and Google connection switches,
 * password change and sign-out. The switches start from the stored profile. Turning one on starts
 * that provider's sign-in from the activity, so the result arrives there; updateSocialSwitches is
 * public so the switch can later be set to the outcome. Turning one off asks the activity to
 * disconnect. The host activity is used as an IProfileActivity for title, menu, Google client,
 * disconnection and refresh, and as a PermissionActivity for the forgot-password dialog. The
 * forgot-password request itself goes to the function passed to the constructor.
 */
package com.sellarel.jlimomapprototype.fragment.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.dialog.ChangePasswordDlg;
import com.sellarel.jlimomapprototype.dialog.ForgotPasswordDlg;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.ws.obj.OAuthProviderType;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.Arrays;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The signed-in customer's options: Facebook and Google connected or not, password change, sign out.
 */
public class OptionsFragment extends Fragment {
    public static final String TAG = OptionsFragment.class.getSimpleName();
    /**
     * Request code for the Google sign-in started on the activity. The result comes back to the
     * activity's onActivityResult with this code.
     */
    private static final int RC_SIGN_IN = 8888;

    /**
     * Error, like null, falls into the branch that resets both switches from the stored profile.
     */
    public enum SocialMedia {
        Facebook, Google, Error
    }

    @Inject
    UserDataSource userDataSource;

    /**
     * Called with the entered user name and restore type when the forgot-password dialog is
     * confirmed; this fragment sends no request itself.
     */
    private final Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword;
    private SwitchCompat facebookSwitch;
    private SwitchCompat googleSwitch;

    public OptionsFragment(Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword) {
        this.requestForgotPassword = requestForgotPassword;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so userDataSource is set before any later
        // lifecycle step or click uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        facebookSwitch = view.findViewById(R.id.options_facebook_switch);
        googleSwitch = view.findViewById(R.id.options_google_switch);
        // The Facebook switch is hidden when the init parameters turn Facebook login off. The
        // Google switch is always shown.
        facebookSwitch.setVisibility(AppState.getInitParameters(getContext()).isMobileShowFacebookLogin() ? View.VISIBLE : View.GONE);
        // A null media sets both switches from the stored profile.
        updateSocialSwitches(false, null);
        TrButton changePasswordButton = view.findViewById(R.id.options_change_password_btn);
        changePasswordButton.setTrText("Change Password");
        changePasswordButton.setOnClickListener(v -> changePassword());
        TrButton signOutButton = view.findViewById(R.id.options_sign_out_btn);
        signOutButton.setTrText("Sign Out");
        signOutButton.setOnClickListener(v -> signOut());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the profile activity's menu while this page is shown. onDestroy turns it back on.
        getProfileActivity().setActivityTitle("Options");
        getProfileActivity().showMenu(false);
    }

    @Override
    public void onDestroy() {
        getProfileActivity().showMenu(true);
        super.onDestroy();
    }

    /**
     * Sets the switch of the media; for none or an error, both switches show the stored profile.
     */
    public void updateSocialSwitches(boolean isConnected, SocialMedia media) {
        // Both switches are assigned together in onCreateView, so a null Facebook switch means the
        // view does not exist yet and nothing is set.
        if (facebookSwitch == null) {
            return;
        }
        Ws_Profile profile = AppState.getCurrentProfile(getContext(), false);
        // Listeners are removed while the switches are set in code, so setChecked does not fire
        // switchListener and restart a sign-in or disconnect. They are attached again at the end.
        facebookSwitch.setOnCheckedChangeListener(null);
        googleSwitch.setOnCheckedChangeListener(null);
        if (media == SocialMedia.Facebook) {
            facebookSwitch.setChecked(isConnected);
        } else if (media == SocialMedia.Google) {
            googleSwitch.setChecked(isConnected);
        } else {
            // A provider counts as connected when the profile has its UID or lists it among the
            // connected OAuth providers. For example, an empty Facebook UID with FACEBOOK in the
            // list still turns the switch on.
            facebookSwitch.setChecked(!StringUtils.isNullOrEmpty(profile.getFacebookUID()) || profile.getConnectedOAuthProviders().contains(OAuthProviderType.FACEBOOK));
            googleSwitch.setChecked(!StringUtils.isNullOrEmpty(profile.getGoogleUID()) || profile.getConnectedOAuthProviders().contains(OAuthProviderType.GOOGLE));
        }
        facebookSwitch.setOnCheckedChangeListener(switchListener);
        googleSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * On: the service's sign-in, whose answer the screen connects. Off: the screen disconnects.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = (button, isChecked) -> {
        boolean facebook = button == facebookSwitch;
        OAuthProviderType provider = facebook ? OAuthProviderType.FACEBOOK : OAuthProviderType.GOOGLE;
        // isOAuth is true only when the init parameters have an OAuth map containing this
        // provider. It picks the OAuth disconnect over the provider-specific one.
        boolean isOAuth = AppState.getInitParameters(getContext()).getOauth() != null
                && AppState.getInitParameters(getContext()).getOauth().containsKey(provider);
        if (isChecked && facebook) {
            // The Facebook login runs on the activity and asks for the public profile and e-mail
            // read permissions.
            LoginManager.getInstance().logInWithReadPermissions(requireActivity(), Arrays.asList("public_profile", "email"));
        } else if (isChecked) {
            requireActivity().startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(getProfileActivity().getMGoogleApiClient()), RC_SIGN_IN);
        } else if (isOAuth) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // The OAuth disconnect sends a token: for Facebook the current access token, or an
            // empty string when there is none; for Google the token stored on the device.
            getProfileActivity().disconnectCustFromOAuth(provider, facebook
                    ? (accessToken != null ? accessToken.getToken() : "") : DeviceUtils.getGoogleToken(getContext()));
        } else if (facebook) {
            getProfileActivity().disconnectCustomerFromFacebook();
        } else {
            getProfileActivity().disconnectCustomerFromGoogle();
        }
    };

    private void changePassword() {
        final Ws_Profile profile = AppState.getCurrentProfile(getContext(), false);
        final ChangePasswordDlg dialog = new ChangePasswordDlg(getContext());
        dialog.show(new ChangePasswordDlg.Callback() {
            @Override
            public void onOk(String password, String prevPassword) {
                // The login sent with the new password is the profile's e-mail when the init
                // parameters use e-mail as login, otherwise its username.
                String login = AppState.getInitParameters(getContext()).isUseEmailAsLogin() ? profile.getEmail() : profile.getUsername();
                ProfileUtils.saveUsernamePassword(getContext(), profile, login, password, prevPassword, new ProfileUtils.SaveUsernamePasswordCallback() {
                    @Override
                    public void onSuccess(String message) {
                        ToastUtils.showNotification(getContext(), "Password has been changed", 0);
                    }

                    @Override
                    public void onError(String message) {
                        new MessageDialog(getContext()).show("Error", message);
                    }
                });
            }

            @Override
            public void onForgetPasswordPressed() {
                // The change-password dialog is dismissed before the forgot-password dialog opens,
                // so only one is on screen.
                dialog.dismiss();
                new ForgotPasswordDlg(getContext()).show(new ForgotPasswordDlg.Callback() {
                    @Override
                    public void onOk(String userName, Ws_ForgotPasswordParam.RestorType reqType) {
                        requestForgotPassword.invoke(userName, reqType);
                    }

                    @Override
                    public PermissionActivity getPermissionActivity() {
                        // The cast requires the host activity to be a PermissionActivity.
                        return (PermissionActivity) getActivity();
                    }
                });
            }
        });
    }

    /**
     * Signs out on the service, then on the device (also when the service cannot be reached), and
     * opens the screen anew.
     */
    private void signOut() {
        // Both the success and the error handler end in finishSignOut, so local sign-out happens
        // even when the remote logout fails.
        userDataSource.remoteLogout().subscribe(result -> finishSignOut(), throwable -> finishSignOut());
    }

    private void finishSignOut() {
        userDataSource.logoutLocal();
        // The remote result can arrive after the fragment is detached. Local data is still
        // cleared, but the refresh is skipped.
        if (getActivity() != null) {
            getProfileActivity().refreshActivity(true);
        }
    }

    private IProfileActivity getProfileActivity() {
        return (IProfileActivity) getActivity();
    }
}
