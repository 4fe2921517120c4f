/*
 * What the e-mail domain validation page must show: progress, errors, the field for an activation
 * code, and the validated e-mail with its profile.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.emaildomainvalidation;

interface IEmailDomainValidationWizardPage {
    void onError(String error);

    void onEmailValidated(String profileId, String email, String acctVrfctCd);

    void showProgress(String message);

    void hideProgress();

    void showEnterActivationCodeField();

    void onDontHaveEmail();
}
