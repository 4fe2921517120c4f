/*
 * Presenter contract for the employee-id page; init with the company and account ids must precede
 * the other calls.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.employeeidvalidation;

import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

interface IEmployeeIdValidationPresenter {
    void init(String companyId, String accountId);

    void validateByEmployeeId(String employeeId);

    void resendCode();

    void sendActivationCode(String code);

    void authenticateProfile(Ws_ProfileVerificationObj profileVerificationObj);
}
