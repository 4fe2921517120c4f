/*
 * Its actions: validate an e-mail by an account's domain, send a validation code, or go on without
 * e-mail.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.emaildomainvalidation;

interface IEmailDomainValidationWizardPagePresenter {
    void dontHaveEmail();

    void validateEmailByDomain(String deviceId, String accountId, String email);

    void sendValidationCode(String validationCode, String deviceId);
}
