/*
 * View contract for the employee-id page as EmployeeIdValidationPresenter uses it: progress and
 * messages, the code area, the dialog of candidate profiles, handing over a signed-in profile, and
 * the host context checked before each request.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.employeeidvalidation;

import android.content.Context;

import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.Collection;

interface IEmployeeIdValidationFragment {
    void showProgress(String message);

    void hideProgress();

    void setProfile(Ws_Profile profile);

    void showMsg(String title, String msg);

    void showProfileDialog(Collection<Ws_ProfileVerificationObj> verificationObjs);

    void showAccountValidationCodeArea(boolean showAccountValidationArea);

    boolean hasNextValidationType(String companyId);

    Context getCurrentContext();
}
