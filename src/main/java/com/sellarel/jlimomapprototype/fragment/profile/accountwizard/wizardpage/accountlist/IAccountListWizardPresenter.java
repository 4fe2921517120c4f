/*
 * Presenter contract for the account list page: it signs in with the chosen account, checks the
 * activation code sent for it, cancels that attempt, or retries with a profile picked from the
 * dialog.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountlist;

import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

interface IAccountListWizardPresenter {
    void signInWithAccount(Ws_MobileAccount selectedAccount, String phoneNum, String email);

    void sendActivationCode(Ws_MobileAccount selectedAccount, String phoneNum, String email, String activationCode);

    void cancelAuthenticationByCurrentAccount();

    void authenticateProfile(Ws_ProfileVerificationObj profileVerificationObj);
}
