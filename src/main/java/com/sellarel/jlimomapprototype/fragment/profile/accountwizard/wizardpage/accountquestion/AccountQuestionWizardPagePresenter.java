/*
 * Checks an entered account id, fetches that account's validation types from the server and routes
 * the wizard. An account whose only type is a password that is not set goes to profile creation.
 * Other accounts go to the validation step. A server report that several accounts matched shows a
 * choice dialog. The presenter keeps no state beyond its page reference.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountquestion;

import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.List;

class AccountQuestionWizardPagePresenter implements IAccountQuestionWizardPagePresenter {

    private final IAccountQuestionWizardPage fragment;

    AccountQuestionWizardPagePresenter(IAccountQuestionWizardPage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void checkAccountForValidationTypes(final String accountId, final String compId) {

        // A null, empty or whitespace-only id is rejected before any network call; compId is not
        // checked here.
        boolean isAccountName = checkAccountName(accountId);

        if (!isAccountName) {
            fragment.showMessage("You must enter correct account Id");
            return;
        }

        fragment.showProgress("Loading account");


        // The helper takes the company id first and the account id second.
        ProfileUtils.getAcctVerificationTypes(compId, accountId, new ProfileUtils.GetAcctVerificationTypesCallback() {
            @Override
            public void onSuccess(Ws_AccountValidationTypes acctVerificationTypes) {

                if (acctVerificationTypes != null) {

                    // Password is the only validation type but no password is set for the account
                    boolean isAcctNAPassword = acctVerificationTypes.getAccountValidationTypes().size() == 1
                            && acctVerificationTypes.getAccountValidationTypes().get(0) == Ws_AccountValidationTypes.AccountValidationType.PASSWORD
                            && acctVerificationTypes.isPasswordNA();


                    // Types [PASSWORD] with isPasswordNA true open profile creation; [PASSWORD]
                    // with isPasswordNA false, or any list of two or more types, goes to the
                    // validation-types step.
                    if (isAcctNAPassword) {
                        // Uses the ids echoed in the response rather than the values typed in.
                        fragment.openCreateProfilePage(acctVerificationTypes.getAcctId(), acctVerificationTypes.getCompId());
                    } else {
                        fragment.onReceivedAccountValidationTypes(acctVerificationTypes.getAcctId(), acctVerificationTypes.getCompId(), acctVerificationTypes);
                    }

                } else {
                    fragment.onError("Could not find account");
                }
                // Progress is hidden after routing, on both the found and not-found paths.
                fragment.hideProgress();
            }

            @Override
            public void onError(String errorMsg, List<Ws_MobileAccount> accounts, Ws_Base.ErrorType errorType) {

                fragment.hideProgress();

                // Only the multiple-accounts error with a non-empty list opens the dialog. Any
                // other error, or an empty list, falls through to a generic message, and the
                // server's errorMsg is not shown.
                if (errorType == Ws_Base.ErrorType.MORE_THEN_ONE_ACCOUNT_FOUND_DURING_VALIDATION_PROCESS) {
                    if (accounts != null && accounts.size() > 0) {
                        fragment.showDialogWithAccounts(accounts);
                        return;
                    }
                }

                fragment.onError("Could not find account");

            }
        });
    }

    @Override
    public void handleForgetAccountButtonClicked() {
        fragment.showForgetAccountNumberFragment();
    }

    private boolean checkAccountName(String accountName) {
        return accountName != null && !accountName.trim().isEmpty();
    }
}
