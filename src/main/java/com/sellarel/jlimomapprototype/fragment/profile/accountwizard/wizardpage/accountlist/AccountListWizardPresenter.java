/*
 * Drives sign-in for an account picked from a list: it first asks the server to verify the account
 * against a phone number or email, then submits the activation code the user enters and hands the
 * resulting profile to the page. Two fields carry state between calls. acct is stored by
 * signInWithAccount and later read by authenticateProfile. profileVerificationObj is set by
 * authenticateProfile and cleared by cancelAuthenticationByCurrentAccount. While a profile is
 * stored, signInWithAccount re-verifies that profile instead of the typed values, and
 * sendActivationCode prefers the profile's email and phone.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountlist;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.payment.account.Ws_VerifyAccountByEmailPhoneNumDomainResult;
import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

class AccountListWizardPresenter implements IAccountListWizardPresenter {

    /**
     * Receives every result. When its getCurrentContext() returns null the page is detached, and
     * each public entry point except authenticateProfile returns early.
     */
    private IAccountListWizardPage fragment;

    /**
     * The profile chosen through authenticateProfile. Only cancelAuthenticationByCurrentAccount
     * resets it to null.
     */
    private Ws_ProfileVerificationObj profileVerificationObj = null;
    /**
     * The account that last passed the input check in signInWithAccount; authenticateProfile reads
     * its display id and company id.
     */
    private Ws_MobileAccount acct;

    AccountListWizardPresenter(IAccountListWizardPage fragment) {
        this.fragment = fragment;
    }


    @Override
    public void signInWithAccount(final Ws_MobileAccount selectedAccount, String phoneNum, String email) {
        Context context = fragment.getCurrentContext();
        // With no context there is nothing to show progress on, so nothing is sent.
        if (context == null) {
            return;
        }

        // A profile was already picked for this account: verify that profile instead
        if (profileVerificationObj != null) {
            authenticateProfile(profileVerificationObj);
            return;
        }

        // A null or empty email is sent as null, so the request then carries only the phone number.
        String emailFinal = email == null || email.isEmpty() ? null : email;

        fragment.showProgress("Account Verification");
        // The request goes out only if the account has a non-empty display id and company id and
        // at least one contact value is non-empty. For example, phone "" with email "a@b" passes,
        // while both empty does not. On failure the progress just shown is hidden and no message
        // appears.
        if (selectedAccount != null && selectedAccount.getAccountDispId() != null && !selectedAccount.getAccountDispId().isEmpty()
                && selectedAccount.getCompId() != null && !selectedAccount.getCompId().isEmpty()
                && (phoneNum != null && !phoneNum.isEmpty() || emailFinal != null && !emailFinal.isEmpty())) {
            // Stored before the request, so it stays set even if verification then fails.
            acct = selectedAccount;

            // The argument after the phone number is null here; authenticateProfile calls the
            // overload that takes the chosen profile in its place.
            ProfileUtils.verifyAccountByEmailPhoneNumDomain(fragment.getCurrentContext(), selectedAccount.getAccountDispId(), selectedAccount.getCompId(), emailFinal, phoneNum, null, new ProfileUtils.VerifyAccountByEmailPhoneNumDomainCallback() {
                @Override
                public void onSuccess(Ws_VerifyAccountByEmailPhoneNumDomainResult res) {
                    fragment.hideProgress();
                    if (res != null) {

                        // Either a code was sent and the code field is revealed, or the server
                        // returned candidate profiles, which the page shows in a dialog.
                        if (res.isVerificationCodeSent()) {
                            fragment.showActivationCodeField(true);
                        } else {
                            fragment.showProfileDialog(res.getProfileList());
                        }

                    } else {
                        fragment.onError("Something went wrong");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // Error UI is skipped if the page detached while the request was running.
                    if (fragment.getCurrentContext() != null) {
                        fragment.hideProgress();
                        fragment.onError(errorMsg);
                    }
                }
            });
        } else {
            fragment.hideProgress();
        }

    }


    @Override
    public void sendActivationCode(Ws_MobileAccount selectedAccount, String phoneNum, String email, String activationCode) {
        Context context = fragment.getCurrentContext();
        if (context == null) {
            return;
        }
        // An empty code, a null account or a missing display id ends the call silently, with no
        // message shown.
        if (activationCode != null && !activationCode.isEmpty()) {
            if (selectedAccount != null && selectedAccount.getAccountDispId() != null) {
                String acctId = selectedAccount.getAccountDispId();

                // Non-empty email and phone from the chosen profile replace the typed ones; an
                // empty field in the profile keeps the typed value.
                if (profileVerificationObj != null) {

                    if (profileVerificationObj.getEmail() != null && !profileVerificationObj.getEmail().isEmpty()) {
                        email = profileVerificationObj.getEmail();
                    }

                    if (profileVerificationObj.getPhoneNum() != null && !profileVerificationObj.getPhoneNum().isEmpty()) {
                        phoneNum = profileVerificationObj.getPhoneNum();
                    }
                }

                final String emailFinal = email;
                final String phoneNumFinal = phoneNum;
                // At least one contact value must be non-empty, otherwise no request is made.
                if (emailFinal != null && !emailFinal.isEmpty() || phoneNumFinal != null && !phoneNumFinal.isEmpty()) {

                    Ws_Profile currentProfile = AppState.getCurrentProfile(fragment.getCurrentContext(), false);

                    // The customer id of the currently stored app profile is sent with the code.
                    ProfileUtils.accountSignInEmailPhoneNum(fragment.getCurrentContext(), acctId, emailFinal, phoneNumFinal, activationCode, currentProfile.getCustId(), new ProfileUtils.AccountSignInEmailPhoneNumCallback() {
                        @Override
                        public void onSuccess(Ws_Profile result) {
                            // Progress is hidden here only on the null-result path; on success the
                            // profile is passed straight to the page.
                            if (result != null) {
                                fragment.setProfile(result);
                            } else {
                                fragment.hideProgress();
                                fragment.showMessage("Error", "No Profile");
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            fragment.onError(errorMsg);
                            fragment.hideProgress();
                        }
                    });


                }
            }
        }
    }


    @Override
    public void cancelAuthenticationByCurrentAccount() {
        // After this, the next signInWithAccount goes back to verifying the typed phone or email.
        profileVerificationObj = null;
    }


    @Override
    public void authenticateProfile(Ws_ProfileVerificationObj profileVerificationObj) {
        // Stored before the request, so later signInWithAccount and sendActivationCode calls use
        // this profile even if this verification fails.
        this.profileVerificationObj = profileVerificationObj;
        fragment.showProgress("Account Validation");
        ProfileUtils.verifyAccountByEmailPhoneNumDomain(fragment.getCurrentContext(),
                acct.getAccountDispId(),
                acct.getCompId(),
                profileVerificationObj,
                new ProfileUtils.VerifyAccountByEmailPhoneNumDomainCallback() {
                    @Override
                    public void onSuccess(Ws_VerifyAccountByEmailPhoneNumDomainResult res) {
                        fragment.hideProgress();

                        // If no code was sent, only the progress is hidden and the page stays as
                        // it was.
                        if (res.isVerificationCodeSent()) {
                            fragment.showActivationCodeField(true);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        fragment.hideProgress();
                        fragment.showMessage("Error", errorMsg);
                    }
                });
    }

}
