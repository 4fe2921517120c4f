/*
 * Holds the account-number page of the corporate-account wizard. The continue button passes the
 * typed id and Config's company id to a presenter. The presenter reports back through this page's
 * callbacks, and each of them forwards to the parent AccountWizardFragment: validation steps, a
 * matching account list, a create-profile step or the forgotten-number page.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountquestion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.AccountWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.List;

/**
 * The wizard's first page: asks for the account id of the company and hands the account's
 * validation steps (or the accounts that match) to the wizard.
 */
public class AccountQuestionWizardPage extends AbstractWizardPage implements IAccountQuestionWizardPage {

    public static final String TAG = AccountQuestionWizardPage.class.getName();

    /**
     * Created in onCreateView, so it is null until the view exists; a new presenter is made each
     * time the view is recreated.
     */
    private IAccountQuestionWizardPagePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_question_wizard_page, container, false);
        final TrEditText accountIdET = view.findViewById(R.id.fragment_account_question_account_id_et);
        presenter = new AccountQuestionWizardPagePresenter(this);
        // The id is read, untrimmed, at the moment the button is pressed.
        view.findViewById(R.id.fragment_account_question_continue_btn).setOnClickListener(v ->
                presenter.checkAccountForValidationTypes(accountIdET.getText().toString(), Config.getCompanyId()));
        view.findViewById(R.id.fragment_account_question_forgot_btn).setOnClickListener(v -> presenter.handleForgetAccountButtonClicked());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so that the title is restored when the page comes back into view.
        setTitle("Company account");
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Assumes the page is a child of AccountWizardFragment. Under another parent the cast throws
     * ClassCastException, and with no parent every caller below fails on null.
     */
    private AccountWizardFragment getWizard() {
        return (AccountWizardFragment) getParentFragment();
    }

    @Override
    public void openCreateProfilePage(String acctId, String compId) {
        // Only the ids are known at this step, so the e-mail, phone number and profile are passed
        // as null.
        getWizard().onPasswordNA(acctId, compId, null, null, null);
    }

    @Override
    public void onReceivedAccountValidationTypes(String acctId, String compId, Ws_AccountValidationTypes validationTypes) {
        getWizard().setValidationTypes(acctId, compId, validationTypes);
    }

    @Override
    public void onError(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void showDialogWithAccounts(List<Ws_MobileAccount> accounts) {
        getWizard().showAccountList(accounts);
    }

    @Override
    public void showForgetAccountNumberFragment() {
        getWizard().onForgetAccountNumber();
    }
}
