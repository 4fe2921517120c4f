/*
 * Contract for the account wizard's presenter: init sets the wizard up for a fragment type and
 * profile, setValidationTypes receives the steps an account requires, and the remaining calls move
 * between pages or handle the back press.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

interface IAccountWizardFragmentPresenter {
    void init(ProfileFragmentFactory.AccountWizardFragmentType type, Ws_Profile profile);

    void setValidationTypes(String accountId, String compId, Ws_AccountValidationTypes validationTypes);

    boolean onRejectValidationType(Ws_AccountValidationTypes.AccountValidationType type, String email, String phoneNumber);

    void showForgetAccountNumberFragment();

    void showAccountListFragment(List<Ws_MobileAccount> accountList, String phoneNumber, String email);

    void onBackButtonPressed();
}
