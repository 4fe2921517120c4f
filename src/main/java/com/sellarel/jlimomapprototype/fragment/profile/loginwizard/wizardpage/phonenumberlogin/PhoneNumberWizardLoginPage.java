/*
 * Shows the phone-number login page. Sign-in goes through SignInHelper with the injected
 * UserDataSource. Skip and create-profile go to the LoginWizardFragment callback, and both buttons
 * are hidden when no callback was set before the view was built. A number given to getInstance is
 * filled in when the view is created, and processPhoneNumber can fill one in later.
 */
package com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.phonenumberlogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.LoginWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.SignInHelper;
import com.sellarel.jlimomapprototype.view.PhoneNumberView;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * Login page: phone number and password. Skip goes on to the user name page.
 */
public class PhoneNumberWizardLoginPage extends AbstractWizardPage {
    public static final String TAG = PhoneNumberWizardLoginPage.class.getName();
    /**
     * Argument key for the number given to getInstance.
     */
    private static final String PHONE_NUMBER = "PHONE_NUMBER";

    @Inject
    UserDataSource userDataSource;

    private LoginWizardFragment.LoginFragmentCallback callback;
    /**
     * Read only in onCreateView; it stays true unless showSkipOptionsButton(false) is called
     * before the view is built.
     */
    private boolean showSkipOptionsButton = true;
    private PhoneNumberView phoneNumberView;
    private TrEditText passwordEt;

    /**
     * Keeping the number in the arguments, not in a field, lets it survive the system recreating
     * the fragment.
     */
    public static PhoneNumberWizardLoginPage getInstance(String phoneNumber) {
        PhoneNumberWizardLoginPage page = new PhoneNumberWizardLoginPage();
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER, phoneNumber);
        page.setArguments(args);
        return page;
    }

    public void setCallback(LoginWizardFragment.LoginFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * May be called before the page is shown.
     */
    public void showSkipOptionsButton(boolean show) {
        showSkipOptionsButton = show;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so that userDataSource is set before any later
        // lifecycle step can use it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_number_login_page, container, false);
        phoneNumberView = view.findViewById(R.id.login_phone_number_view);
        passwordEt = view.findViewById(R.id.login_phone_password_et);
        passwordEt.setTrHint("Password");
        TrButton signInButton = view.findViewById(R.id.login_phone_sign_in_btn);
        signInButton.setTrText("Sign In");
        signInButton.setOnClickListener(v -> signIn());
        TrButton skipButton = view.findViewById(R.id.login_phone_skip_btn);
        skipButton.setTrText("Sign in with user name");
        // The skip button needs both the flag and a callback. For example, with a callback set but
        // showSkipOptionsButton(false), skip is gone while Create profile still shows.
        skipButton.setVisibility(showSkipOptionsButton && callback != null ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(v -> callback.skipCurrentLoginMethod());
        TrButton newProfileButton = view.findViewById(R.id.login_phone_new_profile_btn);
        newProfileButton.setTrText("Create profile");
        newProfileButton.setVisibility(callback != null ? View.VISIBLE : View.GONE);
        newProfileButton.setOnClickListener(v -> callback.openNewProfileFragment());
        // Arguments are null when the page was built with its constructor instead of getInstance;
        // the number field is then left empty.
        if (getArguments() != null) {
            phoneNumberView.setPhoneNumber(getArguments().getString(PHONE_NUMBER));
        }
        return view;
    }

    /**
     * Shows the number, for the user to sign in with it.
     */
    public void processPhoneNumber(String phoneNumber) {
        // Needs the view created first; before onCreateView, phoneNumberView is null and this
        // throws.
        phoneNumberView.setPhoneNumber(phoneNumber);
        passwordEt.requestFocus();
    }

    private void signIn() {
        hideKeyboard();
        // Only the number is trimmed: " 5551234 " becomes "5551234", and an all-space number
        // becomes empty, which SignInHelper rejects before any request. The password is passed as
        // typed.
        SignInHelper.signIn(this, userDataSource, phoneNumberView.getPhoneNumber().trim(), passwordEt.getText().toString());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
