/*
 * Shows a list of accounts and signs in with the one the user picks, then switches the same screen
 * to activation code entry. The caller must pass the accounts before the view is created, since
 * the list adapter is built only in onCreateView. A tap asks for confirmation, remembers the
 * chosen account and asks the presenter to sign in. The code view's activate and resend actions
 * reuse that account with the stored phone and email. While the code view is visible, back presses
 * and errors are handled by the code view instead of the list.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;
import com.sellarel.jlimomapprototype.adapter.AccountListViewAdapter;
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg;
import com.sellarel.jlimomapprototype.dialog.profilelist.ProfileListDialog;
import com.sellarel.jlimomapprototype.fragment.IBackButtonHandler;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.utils.AnalyticUtils;
import com.sellarel.jlimomapprototype.view.ActivationCodeView;
import com.sellarel.jlimomapprototype.view.IActivationCodeView;
import com.sellarel.ws.obj.EventType;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AccountListWizardPage extends AbstractWizardPage implements IAccountListWizardPage, IBackButtonHandler {

    public static final String          TAG = AccountListWizardPage.class.getName();
    private View                        rootView;
    private ListView                    accountListView;
    private                             LinearLayout accountListViewWrapper;
    private List<Ws_MobileAccount>      listOfAccounts;
    private AccountListViewAdapter      adapter;
    private IAccountListWizardPresenter presenter;
    private ActivationCodeView           activationCodeView;
    /**
     * phoneNum and email start null and are set only by the caller. They are passed unchanged to
     * every presenter call that signs in or activates.
     */
    private String                       phoneNum = null;

    private String                       email = null;
    private Ws_MobileAccount selectedAccount = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_list_wizard_page, container, false);
        accountListView = rootView.findViewById(R.id.account_list_view);
        accountListViewWrapper = rootView.findViewById(R.id.account_list_view_wrapper);
        activationCodeView = rootView.findViewById(R.id.fragment_employee_validation_wizard_enter_validation_code_wrapper);

        accountListView.setOnItemClickListener(onItemClickListener);

        // An empty or unset list leaves the ListView without an adapter, so it shows nothing.
        if (listOfAccounts != null && listOfAccounts.size() > 0) {
            adapter = new AccountListViewAdapter(getContext(), listOfAccounts);
            accountListView.setAdapter(adapter);
        }
        activationCodeView.setCallback(activationCodeViewListener);
        activationCodeView.setActivationCodeDescriptionTrText(" * Please enter the activation code that was sent to you by sms or email. You can always request a new activation code if current is invalid or you don't have any.");
        // The presenter exists only once the view is created, so the listeners and back handling
        // depend on onCreateView having run.
        presenter = new AccountListWizardPresenter(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("Login");
    }

    public void setAccounts(List<Ws_MobileAccount> listOfAccounts) {
        this.listOfAccounts = listOfAccounts;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    private String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean handleBackButton() {
        // Back is consumed only while the code view is up: the pending authentication is cancelled
        // and the list returns. With the list showing, it returns false.
        if (activationCodeView.getVisibility() == View.VISIBLE) {
            presenter.cancelAuthenticationByCurrentAccount();
            showActivationCodeField(false);
            return true;
        }
        return false;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void showMessage(String title, String message) {
        super.showMessage(title, message);
    }

    @Override
    public void showMessage(final String messages) {
        super.showMessage(messages);
    }

    @Override
    public void showProgress(final String message) {
        super.showProgress(message);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    @Override
    public void onError(final String errorMessage) {
        // During code entry, a failure is shown through the code view rather than as a message
        // dialog.
        if (activationCodeView.getVisibility() == View.VISIBLE) {
            activationCodeView.activationFailed();
            return;
        }
        super.showMessage(errorMessage);
    }

    @Override
    public void setProfile(final Ws_Profile profile) {
        // Nothing happens for a null profile or a host that is not an IProfileActivity. Otherwise
        // the sign-in is logged as an account sign-in, when a context exists, before the profile
        // goes to the activity.
        if (getActivity() instanceof IProfileActivity && profile != null){
            HashMap<String, String> map = new HashMap<>();
            map.put(AnalyticUtils.SIGN_IN_TYPE, AnalyticUtils.SignInUpTypes.ACCOUNT.typeName);
            if(getContext() != null) AnalyticUtils.logEvent(getContext(), EventType.PROFILE_SIGN_IN, map);
            ((IProfileActivity) getActivity()).setProfile(profile);
        }
    }

    @Override
    public void showActivationCodeField(final boolean isVisible) {
        // The list wrapper and the code view are swapped and never shown together. The background
        // follows: white for code entry, blue grey for the list.
        if (isVisible) {
            accountListViewWrapper.setVisibility(View.GONE);
            rootView.setBackgroundColor(Color.WHITE);
            activationCodeView.setVisibility(View.VISIBLE);
        } else {
            accountListViewWrapper.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_blue_grey_50));
            activationCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProfileDialog(Collection<Ws_ProfileVerificationObj> verificationObjs) {
        ProfileListDialog profileListDialog = new ProfileListDialog(getContext());
        // Only choosing a verification continues, through the presenter; selecting a plain profile
        // does nothing.
        profileListDialog.showVerificationProfiles(verificationObjs,
        new ProfileListDialog.ProfileListDialogCallback() {
            @Override
            public void onProfileSelected(Ws_Profile profile) {
            }

            @Override
            public void onProfileAuthenticationSelected(Ws_ProfileVerificationObj verification) {
                presenter.authenticateProfile(verification);
            }
        });
    }

    @Override
    public Context getCurrentContext() {
        return getActivity();
    }

    private IActivationCodeView.ActivationCodeViewListener activationCodeViewListener = new IActivationCodeView.ActivationCodeViewListener() {
        @Override
        public void onActivate(String activationCode) {
            // selectedAccount is the last account confirmed in the dialog, or null if none was.
            presenter.sendActivationCode(selectedAccount, getPhoneNum(), getEmail(), activationCode);
        }

        @Override
        public void onResendCode() {
            // Resending repeats the sign-in request for the confirmed account, with the same phone
            // and email.
            presenter.signInWithAccount(selectedAccount, getPhoneNum(), getEmail());
        }

        @Override
        public void showProgressBar() {
            showProgress("Sending Activation Code");
        }

        @Override
        public void hideProgressBar() {
            hideProgress();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (getContext() == null) {
                return;
            }

            // Positions map straight into listOfAccounts because the adapter is built from the
            // same list.
            final Ws_MobileAccount acct = listOfAccounts.get(position);
            final QuestionYesNoDlg dlg = new QuestionYesNoDlg(getContext());
            dlg.show("Sign In", "Are you sure you want to sign in with " + acct.getAcctName(), new QuestionYesNoDlg.Callback() {
                @Override
                public void onOk() {
                    // The dialog can finish after the fragment has lost its context, so the check
                    // is repeated before signing in.
                    if (getContext() == null){
                        return;
                    }
                    // Stored before signing in, so later code entry and resend refer to this
                    // account.
                    selectedAccount = acct;
                    presenter.signInWithAccount(acct, getPhoneNum(), getEmail());
                }

                @Override
                public void onCancel() {

                }
            });

        }
    };
}
