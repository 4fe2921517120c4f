/*
 * Pairs the profile screen with its presenter. The presenter, set up by init, decides which page
 * the screen opens (login, registration, charge agreement or editor) and tells it when sign-in or
 * sign-up succeeds.
 */
package com.sellarel.jlimomapprototype.activity.profile.v1;

import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.ws.obj.profile.Ws_Profile;

public interface ProfileActivityContract {

    interface View {
        void setSignInSignUpSuccess();

        void openRegisterAccountView(Ws_Profile profile);

        void showChargeAgreeView(Ws_Profile profile);

        void openEditProfileViewForMode(ProfileEditorFragment.ProfileEditorState mode);

        void hideProgress();

        void openStartMTALoginView();

        void openStartLoginView();
    }

    interface Presenter {
        /**
         * The two flags choose the starting page.
         */
        void init(boolean createNewProfile, boolean openToEditPhoneNumber);

        /**
         * Decides the next page for the given profile.
         */
        void processProfile(Ws_Profile profile);

        /**
         * Returns true when the presenter handles back.
         */
        boolean onBackButtonPressed();

        void onResume();

        void onPause();
    }
}
