/*
 * Presenter for the account-number page: checks an account id within a company, or handles the
 * forgotten-number button.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountquestion;

interface IAccountQuestionWizardPagePresenter {
    void checkAccountForValidationTypes(String accountId, String compId);

    void handleForgetAccountButtonClicked();
}
