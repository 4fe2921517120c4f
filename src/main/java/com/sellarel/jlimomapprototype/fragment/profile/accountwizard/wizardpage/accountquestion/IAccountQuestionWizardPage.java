/*
 * View contract for the account-number page, implemented by AccountQuestionWizardPage; its
 * AbstractWizardPage base supplies showMessage, showProgress and hideProgress.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountquestion;

import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.List;

interface IAccountQuestionWizardPage {
    void showMessage(String message);

    void showProgress(String message);

    void hideProgress();

    /**
     * Carries only the ids, since no e-mail, phone or profile is known yet.
     */
    void openCreateProfilePage(String acctId, String compId);

    void onReceivedAccountValidationTypes(String acctId, String compId, Ws_AccountValidationTypes validationTypes);

    void onError(String errorMessage);

    void showDialogWithAccounts(List<Ws_MobileAccount> accounts);

    void showForgetAccountNumberFragment();
}
