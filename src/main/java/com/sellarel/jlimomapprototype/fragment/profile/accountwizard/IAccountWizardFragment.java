/*
 * Contract for the account wizard's screen: the page switches its presenter can ask for, from the
 * employee-id and employee checks to the password page, the forgotten-number page and the list of
 * matching accounts. Most calls carry the account and company ids so that the opened page knows
 * which account it validates.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

interface IAccountWizardFragment {
    void showEmployeeIdValidationPage(String accountId, String compId, boolean hasNextValidationType);

    void showEmployeeValidationPage(String accountId, String compId, boolean hasNextValidationType,
                                    List<Ws_AccountValidationTypes.EmployeeValidationType> employeeValidationTypes);

    void onPasswordNA(String accountId, String compId, String email, String phoneNumber, Ws_Profile profile);

    void showAccountPasswordValidationPage(String accountId, String compId, String email, String phoneNumber, Ws_Profile profile);

    void showForgetAccountNumberFragment();

    void showAccountListFragment(List<Ws_MobileAccount> accountList, String phoneNumber, String email);
}
