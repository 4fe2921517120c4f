/*
 * Runs corporate-account registration as a sequence of child pages in the
 * account_wizard_container. It starts with the account question page. Once the account's
 * validation types are set, the presenter picks each step and calls back through the
 * IAccountWizardFragment methods, which show the matching page. Each shown page goes on the child
 * back stack, so home steps back one page. When no step remains, the account held on the device is
 * read and cleared, and the IProfileActivity opens the profile editor with it. getInstance sets
 * the type and profile before onCreate hands them to the presenter.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountlist.AccountListWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountquestion.AccountQuestionWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.emaildomainvalidation.EmailDomainValidationWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.employeeidvalidation.EmployeeIdValidationFragment;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

/**
 * The corporate-account wizard: it registers a profile with a company account, one validation
 * page after another in its container. When no step is left, the profile editor opens with the
 * account and the code of the last passed step.
 */
public class AccountWizardFragment extends Fragment implements IAccountWizardFragment {
    /**
     * The tag is the fully qualified class name.
     */
    public static final String TAG = AccountWizardFragment.class.getName();

    private ProfileFragmentFactory.AccountWizardFragmentType type;
    private Ws_Profile profile;
    /**
     * The presenter gets this fragment as its view and drives it through the
     * IAccountWizardFragment methods below.
     */
    private final AccountWizardFragmentPresenter presenter = new AccountWizardFragmentPresenter(this);

    /**
     * The type and profile are set on fields, not in arguments. onCreate falls back to ADD_PROFILE
     * when the type is null.
     */
    public static AccountWizardFragment getInstance(ProfileFragmentFactory.AccountWizardFragmentType type, Ws_Profile profile) {
        AccountWizardFragment fragment = new AccountWizardFragment();
        fragment.type = type;
        fragment.profile = profile;
        return fragment;
    }

    /**
     * Callbacks of the validation pages. The second argument of the two-argument
     * hasNextValidationType is the company id the page passes; the presenter keeps both ids.
     */
    public interface ValidationWizardPageCallback {
        boolean hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType type, String accountId);

        boolean hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType type, String companyId, String emailOrPhoneNum, String profileId);

        void showAccountListFragment(List<Ws_MobileAccount> accounts, String emailOrPhoneNum, String validationCode);

        void createNewProfileWithAccount(String accountName, String validationType, String validationValue);
    }

    private final ValidationWizardPageCallback validationCallback = new ValidationWizardPageCallback() {
        @Override
        public boolean hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType type, String accountId) {
            // Both overloads go to nextStep with only the type. The returned value tells the page
            // whether another step followed.
            return nextStep(type);
        }

        @Override
        public boolean hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType type, String companyId, String emailOrPhoneNum, String profileId) {
            return nextStep(type);
        }

        @Override
        public void showAccountListFragment(List<Ws_MobileAccount> accounts, String emailOrPhoneNum, String validationCode) {
            boolean isEmail = emailOrPhoneNum != null && emailOrPhoneNum.contains("@");
            AccountWizardFragment.this.showAccountListFragment(accounts, isEmail ? "" : emailOrPhoneNum, isEmail ? emailOrPhoneNum : "");
        }

        @Override
        public void createNewProfileWithAccount(String accountName, String validationType, String validationValue) {
            // The account name becomes the display name and the validation value becomes the
            // verification code. The validation type is not passed on.
            openCreateProfilePage(accountName, validationValue, null, null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.init(type == null ? ProfileFragmentFactory.AccountWizardFragmentType.ADD_PROFILE : type, profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_wizard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is added only when the container is empty. After recreation the child
        // manager restores its pages, and adding again would stack a second question page.
        if (getChildFragmentManager().findFragmentById(R.id.account_wizard_container) == null) {
            AccountQuestionWizardPage page = new AccountQuestionWizardPage();
            // The first page is added without a back-stack entry, so while it shows the back-stack
            // count is 0.
            getChildFragmentManager().beginTransaction().add(R.id.account_wizard_container, page, page.getFragmentTag()).commit();
        }
    }

    /**
     * Home goes back one page inside the wizard; false when it is on its first page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no back-stack entry left, false lets the caller handle home itself.
        if (item.getItemId() == android.R.id.home && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /** The account question page found the account: its steps start. */
    public void setValidationTypes(String accountId, String compId, Ws_AccountValidationTypes validationTypes) {
        presenter.setValidationTypes(accountId, compId, validationTypes);
    }

    /** The account question page found several accounts: the device's phone number signs in with one. */
    public void showAccountList(List<Ws_MobileAccount> accounts) {
        // Getting the device's phone number may need a permission. In that case it is requested,
        // and on grant the number is read without a second check. On rejection the account list is
        // not shown.
        DeviceUtils.getDevicePhoneNumber(getContext(), new DeviceUtils.GetDevicePhoneNumberCallback() {
            @Override
            public void onSuccess(String num) {
                presenter.showAccountListFragment(accounts, num, "");
            }

            @Override
            public void onPermissionRequired(String permission) {
                ((PermissionActivity) requireActivity()).onRequestPermissions(new String[]{permission}, new PermissionActivity.RequestPermissionsCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        presenter.showAccountListFragment(accounts, DeviceUtils.getDevicePhoneNumberNoPermissionsCheck(getContext()), "");
                    }

                    @Override
                    public void onPermissionsRejected(List<PermissionInfo> rejectedPermissions) {

                    }
                });
            }
        });
    }

    public void onForgetAccountNumber() {
        // The presenter handles this and calls back showForgetAccountNumberFragment, which only
        // shows a message.
        presenter.showForgetAccountNumberFragment();
    }

    /** "I don't have an email": the e-mail page is passed as a rejected step. */
    public void onDontHaveEmail() {
        // The e-mail step is reported to the presenter as a rejected EMPLOYEE type, like any other
        // finished step.
        nextStep(Ws_AccountValidationTypes.AccountValidationType.EMPLOYEE);
    }

    /** After a step: the next one, or the profile editor when none is left. */
    private boolean nextStep(Ws_AccountValidationTypes.AccountValidationType type) {
        // A true result means the presenter has moved on to another step, and the page is told so.
        if (presenter.onRejectValidationType(type, null, null)) {
            return true;
        }
        // The stored account is read before it is overwritten with an empty holder. Swapping these
        // two lines would send an empty id and password to the editor.
        PaymentUtils.AccountHolder account = DeviceUtils.getAccount(getContext());
        DeviceUtils.setAccount(getContext(), new PaymentUtils.AccountHolder());
        // The account id becomes the display name and the stored password the verification code,
        // with no e-mail or phone number.
        openCreateProfilePage(account.accountId, account.password, null, null);
        return false;
    }

    private void openCreateProfilePage(String acctDispName, String acctVrfctCd, String email, String phoneNum) {
        // When the fragment is detached, getActivity returns null, the instanceof check fails and
        // nothing opens.
        if (getActivity() instanceof IProfileActivity) {
            ((IProfileActivity) getActivity()).openCreateProfilePage(acctDispName, acctVrfctCd, email, phoneNum);
        }
    }

    private void showPage(AbstractWizardPage page) {
        // Each step replaces the current page and is pushed under its own tag, which is what lets
        // home pop back to the previous step.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.account_wizard_container, page, page.getFragmentTag())
                .addToBackStack(page.getFragmentTag())
                .commit();
    }

    @Override
    public void showEmployeeIdValidationPage(String accountId, String compId, boolean hasNextValidationType) {
        EmployeeIdValidationFragment page = new EmployeeIdValidationFragment();
        Bundle args = new Bundle();
        args.putString(EmployeeIdValidationFragment.ACCOUNT_ID, accountId);
        args.putString(EmployeeIdValidationFragment.COMP_ID, compId);
        // The skip button appears only when the presenter has another validation type after this
        // one.
        args.putBoolean(EmployeeIdValidationFragment.SHOW_SKIP_BUTTON, hasNextValidationType);
        page.setArguments(args);
        // The callback is set on the instance, not in the arguments bundle.
        page.setCallback(validationCallback);
        showPage(page);
    }

    /**
     * The employee's e-mail is checked against the account's e-mail domains on the e-mail page.
     */
    @Override
    public void showEmployeeValidationPage(final String accountId, String compId, boolean hasNextValidationType,
                                           List<Ws_AccountValidationTypes.EmployeeValidationType> employeeValidationTypes) {
        EmailDomainValidationWizardPage page = new EmailDomainValidationWizardPage();
        Bundle args = new Bundle();
        args.putString(EmailDomainValidationWizardPage.ACCOUNT_ID, accountId);
        page.setArguments(args);
        // This page reports straight to the profile editor with its e-mail and code, without going
        // through nextStep.
        page.setCallback(new EmailDomainValidationWizardPage.Callback() {
            @Override
            public void createNewProfileWithAccount(String profileId, String email, String acctVrfctCd) {
                openCreateProfilePage(accountId, acctVrfctCd, email, null);
            }
        });
        showPage(page);
    }

    @Override
    public void onPasswordNA(String accountId, String compId, String email, String phoneNumber, Ws_Profile profile) {
        // The same read-then-clear of the stored account as in nextStep, but the account id comes
        // from the argument and the e-mail and phone number are passed on.
        PaymentUtils.AccountHolder account = DeviceUtils.getAccount(getContext());
        DeviceUtils.setAccount(getContext(), new PaymentUtils.AccountHolder());
        openCreateProfilePage(accountId, account.password, email, phoneNumber);
    }

    /**
     * No password page is part of the app: the profile editor opens with the account, whose
     * password the customer adds with the payment.
     */
    @Override
    public void showAccountPasswordValidationPage(String accountId, String compId, String email, String phoneNumber, Ws_Profile profile) {
        onPasswordNA(accountId, compId, email, phoneNumber, profile);
    }

    @Override
    public void showForgetAccountNumberFragment() {
        // The context is null once the fragment is detached, and then no dialog is shown.
        if (getContext() != null) {
            new MessageDialog(getContext()).show("Account number", "Please ask your company's travel administrator for your account number.");
        }
    }

    @Override
    public void showAccountListFragment(List<Ws_MobileAccount> accountList, String phoneNumber, String email) {
        AccountListWizardPage page = new AccountListWizardPage();
        // The accounts, phone number and e-mail are set before showPage, so the page has them when
        // it is added.
        page.setAccounts(accountList);
        page.setPhoneNum(phoneNumber);
        page.setEmail(email);
        showPage(page);
    }
}
