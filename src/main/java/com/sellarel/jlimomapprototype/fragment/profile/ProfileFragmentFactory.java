/*
 * Static builders for the profile screen's pages. Most return a FragmentWithTag that pairs a page
 * with the tag the caller adds it under, so the page can later be found by that tag. The options
 * page is returned bare. The forgot-password function a caller passes is handed on to the page
 * that shows the forgot-password dialog. The login page builders attach the caller's callback
 * before returning the page.
 */
package com.sellarel.jlimomapprototype.fragment.profile;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.AccountWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.LoginWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.phonenumberlogin.PhoneNumberWizardLoginPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.usernamelogin.UsernameLoginWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Builds the profile screen's pages.
 */
public class ProfileFragmentFactory {

    /**
     * ADD_PROFILE is the only type, and AccountWizardFragment falls back to it when given null.
     */
    public enum AccountWizardFragmentType {
        ADD_PROFILE
    }

    /**
     * A page and the tag it is added under.
     */
    public static class FragmentWithTag {
        private final Fragment fragment;
        private final String fragmentTag;

        /**
         * The constructor is package-private, so pairs are only made by the builders in this
         * package.
         */
        FragmentWithTag(Fragment fragment, String fragmentTag) {
            this.fragment = fragment;
            this.fragmentTag = fragmentTag;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }
    }

    /**
     * What the profile editor opens with; the account and contact values are for a profile created
     * with a company account.
     */
    public static class ProfileEditorFragmentArgs {
        /**
         * The state is fixed by the constructor. The other four values stay null unless a setter
         * is called, which is the case when the editor opens without a company account.
         */
        private final ProfileEditorFragment.ProfileEditorState state;
        private String accountDisplayName;
        private String accountVerificationCode;
        private String customerEmail;
        private String customerPhoneNumber;

        public ProfileEditorFragmentArgs(ProfileEditorFragment.ProfileEditorState state) {
            this.state = state;
        }

        public ProfileEditorFragment.ProfileEditorState getState() {
            return state;
        }

        public String getAccountDisplayName() {
            return accountDisplayName;
        }

        public void setAccountDisplayName(String accountDisplayName) {
            this.accountDisplayName = accountDisplayName;
        }

        public String getAccountVerificationCode() {
            return accountVerificationCode;
        }

        public void setAccountVerificationCode(String accountVerificationCode) {
            this.accountVerificationCode = accountVerificationCode;
        }

        public String getCustomerEmail() {
            return customerEmail;
        }

        public void setCustomerEmail(String customerEmail) {
            this.customerEmail = customerEmail;
        }

        public String getCustomerPhoneNumber() {
            return customerPhoneNumber;
        }

        public void setCustomerPhoneNumber(String customerPhoneNumber) {
            this.customerPhoneNumber = customerPhoneNumber;
        }
    }

    /**
     * Unlike the other builders, this one returns no tag.
     */
    public static Fragment createOptionsFragment(Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword) {
        return new OptionsFragment(requestForgotPassword);
    }

    public static FragmentWithTag createLoginWizardFragment(Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword) {
        // The login wizard's tag comes from its Kotlin companion object.
        return new FragmentWithTag(new LoginWizardFragment(requestForgotPassword), LoginWizardFragment.Companion.getTAG());
    }

    public static FragmentWithTag getAccountWizardFragment(AccountWizardFragmentType type, Ws_Profile profile) {
        // The type and profile are stored on the new instance, and AccountWizardFragment hands
        // them to its presenter in onCreate.
        return new FragmentWithTag(AccountWizardFragment.getInstance(type, profile), AccountWizardFragment.TAG);
    }

    public static FragmentWithTag getProfileEditorFragment(ProfileEditorFragmentArgs args) {
        return new FragmentWithTag(ProfileEditorFragment.Companion.create(args), ProfileEditorFragment.TAG);
    }

    public static AbstractWizardPage getPhoneNumberLoginFragment(Fragment parent, LoginWizardFragment.LoginFragmentCallback callback) {
        // The page is built with null and receives the login callback through its setter
        // afterwards.
        PhoneNumberWizardLoginPage page = PhoneNumberWizardLoginPage.getInstance(null);
        page.setCallback(callback);
        return page;
    }

    public static AbstractWizardPage getUsernameLoginFragment(Fragment parent, LoginWizardFragment.LoginFragmentCallback callback,
                                                             Function2<? super String, ? super Ws_ForgotPasswordParam.RestorType, Unit> requestForgotPassword) {
        // Both the login callback and the forgot-password function go to the page's own builder.
        return UsernameLoginWizardPage.getInstance(callback, requestForgotPassword);
    }
}
