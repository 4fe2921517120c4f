/*
 * View contract for the page that lists matching accounts: besides messages and progress, it can
 * show the signed-in profile, show or hide the activation-code field and open a dialog of profiles
 * to choose from.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.accountlist;

import android.content.Context;

import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.Collection;

interface IAccountListWizardPage {
    void showMessage(String title, String message);

    void showMessage(String message);

    void showProgress(String message);

    void hideProgress();

    void onError(String errorMessage);

    void setProfile(Ws_Profile profile);

    void showActivationCodeField(boolean isVisible);

    void showProfileDialog(Collection<Ws_ProfileVerificationObj> verificationObjs);

    Context getCurrentContext();
}
