/*
 * The view and presenter interfaces of the profile editor. The presenter drives the page: it reads
 * the typed fields through the view's getters, turns problems into InputErrorType values, and
 * tells the view what to show, enable, cache or open. The view forwards lifecycle, button,
 * gratuity and activation events to the presenter. The fragment sets the editor state and the
 * account and customer values on the presenter as soon as it is attached, before any view exists.
 */
package com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment;

import android.content.Context;

import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.dialog.ProfileConfirmFieldsDialog;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.profile.Ws_EhailProfile;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;
import java.util.Map;

public interface ProfileEditorContract {

    interface View {
        /**
         * Each value names one field problem, and showUIInputProblems maps it to an error on one
         * field. Several can show at once; for example, EMAIL_EMPTY and PASSWORD_TOO_SHORT mark
         * two fields.
         */
        enum InputErrorType {
            FIRST_NAME, LAST_NAME, PHONE_NUM, EMAIL_EMPTY, EMAIL_INVALID, PASSWORD_EMPTY, PASSWORD_TOO_SHORT,
            CONF_PASSWORD_EMPTY, CONF_PASSWORD, USERNAME
        }

        Context getContext();

        /**
         * The profile the page edits: the signed-in one, or an empty one for a new profile.
         */
        Ws_Profile getCashedProfile();

        /**
         * Stores the profile on the page; ProfileEditorFragment also makes a profile with custId
         * above 0 the signed-in one.
         */
        void cacheProfile(Ws_Profile profile);

        void showToastMessage(String message, int duration);

        void activationFailed();

        void activationCodeHasBeenSent();

        void showProgressBar(String message);

        void hideProgressBar();

        void openSignInPhoneNumberFragment(Ws_Profile profile);

        void showDialogMessage(String title, String message);

        boolean isOptionsFragmentOnScreen();

        boolean isActivationViewOnScreen();

        void setTitle(String title);

        void setCreateUpdateButtonTitle(String title);

        void setCancelEditorButtonTitle(String title);

        /**
         * The values are whole percentages, and defaultValue is matched against them as a number,
         * so 15.0 matches 15. The chosen value comes back to changeGratuity as a fraction.
         */
        void setupGratuityView(boolean enabled, int[] values, double defaultValue);

        void showGratuityView(boolean show);

        // The getters answer "" for an empty field, never null.
        CharSequence getFirstName();

        CharSequence getLastName();

        CharSequence getEmailAddress();

        CharSequence getPassword();

        CharSequence getConfirmationPassword();

        CharSequence getUserName();

        /**
         * Unlike the CharSequence getters above, this returns the phone view's own string.
         */
        String getPhoneNumber();

        /**
         * ProfileEditorFragment counts the digits, and seven or more pass.
         */
        boolean isValidPhoneNumber();

        Map<String, String> getAdditionalSignUpOptions();

        void setFirstName(String firstName);

        void setLastName(String lastName);

        void setEmailAddress(String email);

        void setPhoneNumber(String phoneNumber);

        void setUserName(String userName);

        void showUsernameView(boolean show);

        void enableUsernameViewEditorMode(boolean enable);

        void showPasswordConfirmPasswordViews(boolean show);

        void showPasswordConfirmPassword(boolean show);

        void enableFirstLastNameViewEditorMode(boolean enable);

        void enableEmailViewEditorMode(boolean enable);

        void enablePhoneNumberViewEditorMode(boolean enable);

        void showEmailViewError(String error);

        void showPhoneNumberViewError(String error);

        void clearAllInputFieldsErrors();

        void showUIInputProblems(List<InputErrorType> errors);

        /**
         * The inverse of showCreateUpdateButton: true hides the button.
         */
        void hideCreateUpdateEditButton(boolean hide);

        void showCreateUpdateButton(boolean show);

        void showCancelButton(boolean show);

        void showActivateProfileButton(boolean show);

        void showOptionsMenu(boolean show);

        void showProfileInfo(boolean show);

        void showProfileActivationCodeView(boolean show);

        void showDebugView(Ws_Profile profile);

        /**
         * The listener's onOk receives the profile after the view has marked it as agreeing to the
         * charges.
         */
        void showAgreementDialog(Ws_Profile profile, ProfileEditorFragment.UserAgreementDialogListener listener);

        void showProfileConfirmFieldsDialog(Ws_Profile profile, ProfileConfirmFieldsDialog.ProfileConfirmDialogListener listener);

        void storeEhailProfile(Ws_EhailProfile ehailProfile);

        PermissionActivity getPermissionActivity();

        void openAddCreditCardFragment();

        void finishProfileActivity();
    }

    interface Presenter {
        void onPause();

        void onResume();

        /**
         * The fragment returns this answer unchanged from its own onBackButtonPressed.
         */
        boolean onBackButtonPressed();

        /**
         * Called by the page on each resume: shows the profile and reloads it from the service.
         */
        void onResumeFragment();

        ProfileEditorFragment.ProfileEditorState getProfileEditorFragmentState();

        /**
         * The fragment calls this with the state from its arguments during onAttach, before any
         * view exists.
         */
        void setProfileFragmentState(ProfileEditorFragment.ProfileEditorState state);

        void setProfileFragmentState(Ws_Profile profile, ProfileEditorFragment.ProfileEditorState state, Ws_InitParam ip);

        List<View.InputErrorType> checkProfileInfo(Ws_Profile profile);

        /**
         * These four setters receive the fragment arguments as stored, which is null when an
         * argument was not given.
         */
        void setAcctDispName(String acctDispName);

        void setAcctVerificationCode(String code);

        void setCustPhoneNumber(String number);

        void setCustEmail(String email);

        void createUpdateButtonClick();

        void onCancelButtonClick();

        void setInitialModeEdit();

        /**
         * Takes a fraction, for example 0.15 for a 15 percent choice.
         */
        void changeGratuity(double gratuity);

        /**
         * The fragment passes its cached or fallback profile together with the code typed in the
         * activation view.
         */
        void sendActivationCode(Ws_Profile profile, String activationCode);

        /**
         * The fragment's back handling calls this with false to close the code entry.
         */
        void showProfileActivationView(boolean show);

        void setDebugMode(boolean debugMode);
    }
}
