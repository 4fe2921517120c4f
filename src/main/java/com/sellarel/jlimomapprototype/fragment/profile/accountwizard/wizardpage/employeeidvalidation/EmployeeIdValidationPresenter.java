/*
 * Drives the employee-id step. validateByEmployeeId stores the trimmed id and calls verify, which
 * either gets a code sent, so the page shows the code area, or gets profiles to choose from.
 * authenticateProfile reruns verify with the chosen profile, and resendCode reruns it unchanged.
 * sendActivationCode then checks the code: a returned profile goes to the page; otherwise the
 * account is saved on the device and the page is asked about a next step. init must come first,
 * because every request uses its ids.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.employeeidvalidation;

import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.payment.account.Ws_VerifyAccountByEmailPhoneNumDomainResult;
import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

/**
 * Checks the employee id for the account, then the code sent to the employee: an employee with a
 * profile is signed in with it; for a new one the account and its code are kept on the device and
 * the wizard goes on.
 */
public class EmployeeIdValidationPresenter implements IEmployeeIdValidationPresenter {

    private final IEmployeeIdValidationFragment view;
    private String companyId;
    private String accountId;
    private String employeeId;
    /**
     * Null until the user picks a profile in the dialog. It is reset for each new employee id so
     * that an earlier choice is not sent with it.
     */
    private Ws_ProfileVerificationObj profileVerificationObj;

    public EmployeeIdValidationPresenter(IEmployeeIdValidationFragment view) {
        this.view = view;
    }

    @Override
    public void init(String companyId, String accountId) {
        this.companyId = companyId;
        this.accountId = accountId;
    }

    @Override
    public void validateByEmployeeId(String employeeId) {
        if (employeeId == null || employeeId.trim().isEmpty()) {
            view.showMsg("Error", "Please enter your employee id");
            return;
        }
        this.employeeId = employeeId.trim();
        profileVerificationObj = null;
        verify();
    }

    @Override
    public void resendCode() {
        verify();
    }

    @Override
    public void authenticateProfile(Ws_ProfileVerificationObj profileVerificationObj) {
        this.profileVerificationObj = profileVerificationObj;
        verify();
    }

    private void verify() {
        // Returns silently when there is no context (the page is detached) or no id yet, so no
        // progress is shown and no request is made.
        if (view.getCurrentContext() == null || employeeId == null) return;
        view.showProgress("Account Validation");
        ProfileUtils.verifyAccountByEmployeeId(view.getCurrentContext(), companyId, accountId, employeeId, profileVerificationObj,
                new ProfileUtils.VerifyAccountByEmailPhoneNumDomainCallback() {
                    @Override
                    public void onSuccess(Ws_VerifyAccountByEmailPhoneNumDomainResult result) {
                        view.hideProgress();
                        if (result.isVerificationCodeSent()) {
                            view.showAccountValidationCodeArea(true);
                        } else {
                            // Without a code, the reply's profile list is shown for the user to
                            // choose from, and authenticateProfile repeats the check with that
                            // choice.
                            view.showProfileDialog(result.getProfileList());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        view.hideProgress();
                        view.showMsg("Error", errorMsg);
                    }
                });
    }

    @Override
    public void sendActivationCode(String code) {
        if (view.getCurrentContext() == null) return;
        // The code is not trimmed, so only a null or empty code is caught here.
        if (code == null || code.isEmpty()) {
            view.showMsg("Error", "Please enter the code");
            return;
        }
        view.showProgress("Account Validation");
        // 0 when no profile was chosen in the dialog; otherwise the chosen profile's custId.
        int custId = profileVerificationObj == null ? 0 : profileVerificationObj.getCustId();
        ProfileUtils.accountSignInCode(DeviceUtils.getDeviceId(view.getCurrentContext()), companyId, accountId, null, employeeId, code, custId,
                new ProfileUtils.AccountCodeCallback() {
                    @Override
                    public void onSuccess(Ws_Profile profile, String acctVrfctCd) {
                        view.hideProgress();
                        // When a profile is returned, the page is given it and no account is saved
                        // on the device.
                        if (profile != null) {
                            view.setProfile(profile);
                            return;
                        }
                        PaymentUtils.AccountHolder account = new PaymentUtils.AccountHolder();
                        account.accountId = accountId;
                        account.password = acctVrfctCd;
                        DeviceUtils.setAccount(view.getCurrentContext(), account);
                        // The boolean returned by hasNextValidationType is ignored here.
                        view.hasNextValidationType(companyId);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        view.hideProgress();
                        view.showMsg("Error", errorMsg);
                    }
                });
    }
}
