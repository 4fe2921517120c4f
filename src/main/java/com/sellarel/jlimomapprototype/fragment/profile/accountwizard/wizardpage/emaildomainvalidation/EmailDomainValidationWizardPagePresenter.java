/*
 * Runs the e-mail step in two calls that share the account id and e-mail kept in fields.
 * validateEmailByDomain stores them, sends them to ProfileUtils and, if a code was sent, asks the
 * page for the code field. sendValidationCode then signs in with that code, so it depends on the
 * first call having stored the fields. Every reply hides the progress before reporting to the
 * page.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.emaildomainvalidation;

import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.payment.account.Ws_VerifyAccountByEmailPhoneNumDomainResult;
import com.sellarel.ws.obj.profile.Ws_Profile;

/**
 * Sends the typed e-mail for the account's domain check, then checks the code sent to it.
 */
public class EmailDomainValidationWizardPagePresenter implements IEmailDomainValidationWizardPagePresenter {

    private final IEmailDomainValidationWizardPage page;
    /**
     * Set only by validateEmailByDomain; calling sendValidationCode first sends null for both.
     */
    private String accountId;
    private String email;

    public EmailDomainValidationWizardPagePresenter(IEmailDomainValidationWizardPage page) {
        this.page = page;
    }

    @Override
    public void dontHaveEmail() {
        page.onDontHaveEmail();
    }

    @Override
    public void validateEmailByDomain(String deviceId, String accountId, String email) {
        // A blank entry such as "   " is rejected before any request and leaves the stored fields
        // unchanged.
        if (email == null || email.trim().isEmpty()) {
            page.onError("Please enter your email");
            return;
        }
        this.accountId = accountId;
        this.email = email.trim();
        page.showProgress("Email validation");
        ProfileUtils.verifyAccountByEmailPhoneNumDomain(null, accountId, null, this.email, null, deviceId,
                new ProfileUtils.VerifyAccountByEmailPhoneNumDomainCallback() {
                    @Override
                    public void onSuccess(Ws_VerifyAccountByEmailPhoneNumDomainResult result) {
                        page.hideProgress();
                        // A successful reply can still report that no code was sent, and that case
                        // is shown as an error instead of opening the code field.
                        if (result.isVerificationCodeSent()) {
                            page.showEnterActivationCodeField();
                        } else {
                            page.onError("Could not send the verification code");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        page.hideProgress();
                        page.onError(errorMsg);
                    }
                });
    }

    @Override
    public void sendValidationCode(String validationCode, String deviceId) {
        page.showProgress("Email validation");
        ProfileUtils.accountSignInCode(deviceId, null, accountId, email, null, validationCode, 0, new ProfileUtils.AccountCodeCallback() {
            @Override
            public void onSuccess(Ws_Profile profile, String acctVrfctCd) {
                page.hideProgress();
                // With no profile in the reply, the page gets a null profile id along with the
                // stored e-mail and the returned verification code.
                page.onEmailValidated(profile == null ? null : String.valueOf(profile.getCustId()), email, acctVrfctCd);
            }

            @Override
            public void onError(String errorMsg) {
                page.hideProgress();
                page.onError(errorMsg);
            }
        });
    }
}
