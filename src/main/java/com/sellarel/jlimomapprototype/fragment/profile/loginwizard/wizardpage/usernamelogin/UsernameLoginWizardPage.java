/*
 * A login wizard page that takes a login name and password and passes them to SignInHelper. It
 * also opens the forgotten-password dialog and offers profile creation. getInstance stores two
 * callbacks on the new page: the forgotten-password function receives the name and restore type
 * chosen in the dialog, and the login callback opens the new-profile page. The user data source is
 * injected in onAttach, which runs before onCreateView, so the sign-in listener finds it set. The
 * login hint reads Email or User Name from the app's init parameters each time the view is built.
 */
package com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.usernamelogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.dialog.ForgotPasswordDlg;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.LoginWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.SignInHelper;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Login page: user name (or e-mail, where it is the login) and password, and the forgotten
 * password.
 */
public class UsernameLoginWizardPage extends AbstractWizardPage {
    /**
     * The class name is the fragment tag; getFragmentTag returns it.
     */
    public static final String TAG = UsernameLoginWizardPage.class.getName();

    @Inject
    UserDataSource userDataSource;

    /**
     * Set only through getInstance; the new-profile button calls it.
     */
    private LoginWizardFragment.LoginFragmentCallback callback;
    /**
     * Called with the user name and restore type that the forgotten-password dialog returns; the
     * page sends no request of its own.
     */
    private Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword;
    private TrEditText loginEt;
    private TrEditText passwordEt;

    public static UsernameLoginWizardPage getInstance(LoginWizardFragment.LoginFragmentCallback callback,
                                                      Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword) {
        UsernameLoginWizardPage page = new UsernameLoginWizardPage();
        page.callback = callback;
        page.requestForgotPassword = requestForgotPassword;
        return page;
    }

    @Override
    public void onAttach(Context context) {
        // Injection comes before super.onAttach, as the dagger Android support expects, so
        // userDataSource is set before any view exists.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_username_login_page, container, false);
        loginEt = view.findViewById(R.id.login_username_et);
        // The hint follows the init parameter that says whether the e-mail address serves as the
        // login.
        loginEt.setTrHint(AppState.getInitParameters(getContext()).isUseEmailAsLogin() ? "Email" : "User Name");
        passwordEt = view.findViewById(R.id.login_username_password_et);
        passwordEt.setTrHint("Password");
        TrButton signInButton = view.findViewById(R.id.login_username_sign_in_btn);
        signInButton.setTrText("Sign In");
        signInButton.setOnClickListener(v -> {
            hideKeyboard();
            // The login is trimmed of surrounding spaces, but the password is passed exactly as
            // typed, so its spaces count.
            SignInHelper.signIn(this, userDataSource, loginEt.getText().toString().trim(), passwordEt.getText().toString());
        });
        TrButton forgotPasswordButton = view.findViewById(R.id.login_username_forgot_password_btn);
        forgotPasswordButton.setTrText("Forgot Password?");
        forgotPasswordButton.setOnClickListener(v -> new ForgotPasswordDlg(getContext()).show(new ForgotPasswordDlg.Callback() {
            @Override
            public void onOk(String userName, Ws_ForgotPasswordParam.RestorType reqType) {
                requestForgotPassword.invoke(userName, reqType);
            }

            @Override
            public PermissionActivity getPermissionActivity() {
                // The dialog needs a PermissionActivity, so the host activity must be one for this
                // cast to succeed.
                return (PermissionActivity) getActivity();
            }
        }));
        TrButton newProfileButton = view.findViewById(R.id.login_username_new_profile_btn);
        newProfileButton.setTrText("Create profile");
        // Creating a profile leaves the page through the callback given to getInstance.
        newProfileButton.setOnClickListener(v -> callback.openNewProfileFragment());
        return view;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
