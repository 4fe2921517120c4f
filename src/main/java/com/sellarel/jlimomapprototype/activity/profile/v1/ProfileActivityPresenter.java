/*
 * Decides which profile screen the activity shows. Both init and processProfile funnel into
 * processRequiredFragment, which reads the stored profile back from userDataSource and makes one
 * view call: register, charge agreement, the profile editor in a chosen mode, or a login start
 * screen. processProfile stores the profile first, so the read that follows sees it.
 */
package com.sellarel.jlimomapprototype.activity.profile.v1;

import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.ws.obj.profile.Ws_Profile;

import javax.inject.Inject;

public class ProfileActivityPresenter implements ProfileActivityContract.Presenter {

    private final ProfileActivityContract.View view;

    UserDataSource userDataSource;

    private final AppLocalDataSource appLocalDataSource;

    @Inject
    public ProfileActivityPresenter(ProfileActivityContract.View view,
                                    UserDataSource userDataSource,
                                    AppLocalDataSource appLocalDataSource) {
        this.view = view;
        this.userDataSource = userDataSource;
        this.appLocalDataSource = appLocalDataSource;
    }

    @Override
    public void init(boolean createNewProfile, boolean openToEditPhoneNumber) {
        // isJustSignIn is false here, so with neither flag set an existing profile opens
        // READ_ONLY.
        processRequiredFragment(false, createNewProfile, openToEditPhoneNumber);
    }

    @Override
    public void processProfile(Ws_Profile profile) {
        userDataSource.setUserProfile(profile);
        view.setSignInSignUpSuccess();
        // A null or empty phone number routes to EDIT_PROFILE; otherwise the just-signed-in flag
        // gives CONTINUE_SIGN_IN_PROCESS, as long as the isAccessARide checks do not redirect
        // first.
        if (StringUtils.isNullOrEmpty(profile.getPhoneNumber())) {
            processRequiredFragment(true, false, true);
        } else
            processRequiredFragment(true, false, false);
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    private void processRequiredFragment(boolean isJustSignIn, boolean createNewProfile, boolean openToEditPhoneNumber) {
        Ws_Profile userProfile = userDataSource.fetchUserProfile();
        // A profile counts as signed in only with custId above 0; a null profile, custId 0, or
        // createNewProfile set all fall through to the login screens.
        if (userProfile != null && userProfile.getCustId() > 0 && !createNewProfile) {
            // In this mode an incomplete profile, and then an unaccepted charge agreement, each
            // end routing before the editor opens.
            if (appLocalDataSource.isAccessARide()) {

                if (!userDataSource.isProfileInfoComplete(userProfile)) {
                    view.openRegisterAccountView(userProfile);
                    return;
                } else if (!userProfile.isChargeAgree()) {
                    view.showChargeAgreeView(userProfile);
                    return;
                }
            }

            ProfileEditorFragment.ProfileEditorState state = ProfileEditorFragment.ProfileEditorState.READ_ONLY;
            // openToEditPhoneNumber wins over isJustSignIn, e.g. processProfile with an empty
            // phone passes both as true and gets EDIT_PROFILE.
            if (openToEditPhoneNumber)
                state = ProfileEditorFragment.ProfileEditorState.EDIT_PROFILE;
            else if (isJustSignIn)
                state = ProfileEditorFragment.ProfileEditorState.CONTINUE_SIGN_IN_PROCESS;

            view.openEditProfileViewForMode(state);
            return;
        }

        // hideProgress is called only on this login path; the branches above do not call it.
        view.hideProgress();
        if (appLocalDataSource.isAccessARide()) {
            view.openStartMTALoginView();
        } else {
            view.openStartLoginView();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }
}
