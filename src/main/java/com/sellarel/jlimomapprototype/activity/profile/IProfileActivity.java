package com.sellarel.jlimomapprototype.activity.profile;

import com.google.android.gms.common.api.GoogleApiClient;
import com.sellarel.jlimomapprototype.dialog.ActivateProfileDlg_v2;
import com.sellarel.ws.obj.OAuthProviderType;
import com.sellarel.ws.obj.profile.Ws_Profile;

/**
 * What the profile screen offers its pages.
 */
public interface IProfileActivity {
    void setBackToolbarButtonVisible(boolean isVisible);

    void setActivityTitle(String title);

    void showMenu(boolean show);

    void showOptions();

    void closeActivity();

    /**
     * Stores the signed-in or saved profile and opens the page it needs next.
     */
    void setProfile(Ws_Profile profile);

    void startLogin();

    void startSignUp();

    void startAccountRegistrationLogic();

    void openCreateProfilePage();

    void openCreateProfilePage(String acctDispName, String acctVrfctCd, String email, String phoneNum);

    void activateProfileWithCode(ActivateProfileDlg_v2 dialog, String code);

    /**
     * Asks the service to send an activation code to the profile's phone.
     */
    void checkProfileActivation();

    void refreshActivity(boolean isFullRefresh);

    void disconnectCustomerFromFacebook();

    void disconnectCustomerFromGoogle();

    void disconnectCustFromOAuth(OAuthProviderType provider, String token);

    boolean isOptionsFragmentRunning();

    GoogleApiClient getMGoogleApiClient();
}
