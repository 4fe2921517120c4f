/*
 * Drives a profile editor screen. It checks form input read from the view, and it redraws the
 * screen as a new, read-only or editable profile. After a profile is saved or activated it runs a
 * fixed chain of steps: checkPassword, then an optional password dialog and
 * saveUsernameAndPassword, then addCompanyAccount, loadPayments, checkProfileActivation, and
 * finally either the activation-code view or checkMissingFields, which closes the screen or offers
 * to add a card. The steps share currentProfile, profileFragmentState and progressMessage. Pending
 * phone and email values are held until the next onResumeFragment, and every callback checks
 * view.getContext() before it touches the screen.
 */
package com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment;

import android.content.pm.PermissionInfo;
import android.os.Handler;
import android.widget.Toast;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.JLimoMapPrototype;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.dialog.CreatePasswordDialog;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.dialog.MessageOkDialog;
import com.sellarel.jlimomapprototype.dialog.ProfileConfirmFieldsDialog;
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg;
import com.sellarel.jlimomapprototype.utils.AnalyticUtils;
import com.sellarel.jlimomapprototype.utils.CompanyAccountUtils;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.EHailProfileUtil;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.ValidationUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;
import com.sellarel.jlimomapprototype.utils.state.JsonRpcState;
import com.sellarel.ws.obj.EventType;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.profile.Ws_EhailProfile;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ProfileEditorPresenter implements ProfileEditorContract.Presenter {

    /**
     * Every screen read and write goes through this view, and its getContext() returning null is
     * the signal used throughout to stop work once the screen is gone.
     */
    private final ProfileEditorContract.View view;
    /**
     * Read only once, in the read-only redraw, to decide whether the edit button is hidden.
     */
    private final AppLocalDataSource appLocalDataSource;

    /**
     * Starts at -1. It becomes the default gratuity fraction when the NEW_PROFILE state is drawn,
     * or whatever changeGratuity stores. prepareProfile copies it into the profile only for new
     * profiles.
     */
    private double gratuityPercent = -1;
    /**
     * Pending number from setCustPhoneNumber. The next onResumeFragment writes it to the view and
     * resets it to null, and a NEW_PROFILE redraw uses it instead of looking up the device number.
     */
    private String custPhoneNumber = null;
    /**
     * Pending address from setCustEmail. It is applied once by onResumeFragment and then cleared
     * to null.
     */
    private String email = null;
    /**
     * Lets findPhoneNumber start a device lookup at most once for the life of this presenter.
     */
    private boolean phoneNumberPermissionAsked = false;
    /**
     * Null until first set. The first onResumeFragment therefore treats it as not NEW_PROFILE and
     * loads the profile from the server.
     */
    private ProfileEditorFragment.ProfileEditorState profileFragmentState;
    private boolean isDebugModeOn;
    private String acctDispName = null;
    private String acctVrfctCd = null;
    private Ws_Profile currentProfile;
    /**
     * Set by setInitialModeEdit and cleared after a successful save. While set, the edit state
     * shows input errors at once, and cancel closes the activity instead of returning to read-only
     * mode.
     */
    private boolean highlightErrorsOnFirstLoad = false;
    /**
     * Chosen in saveProfile and reused by every later step of the post-save chain, so the progress
     * text stays "Saving" or "Updating" throughout.
     */
    private String progressMessage = "Saving profile";

    @Inject
    public ProfileEditorPresenter(final ProfileEditorContract.View view, final AppLocalDataSource appLocalDataSource) {
        this.view = view;
        this.appLocalDataSource = appLocalDataSource;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Lazy load. The view's cached profile is asked for only while the field is null, so after
     * setCurrentProfile the stored value wins. A null from the view means the view is asked again
     * on the next call.
     */
    public Ws_Profile getCurrentProfile() {
        if (currentProfile == null) {
            currentProfile = view.getCashedProfile();
        }
        return currentProfile;
    }

    public void setCurrentProfile(Ws_Profile currentProfile) {
        this.currentProfile = currentProfile;
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    /**
     * Converts a whole-number percentage to a fraction. For example, a default of 15 gives 15 /
     * 100 = 0.15.
     */
    private double getGratuityPrc(Ws_InitParam ip) {
        return ip.getCustMobAppDefaultGratuity() / 100.0F;
    }

    @Override
    public void sendActivationCode(Ws_Profile profile, String activationCode) {
        // Returns silently with no view callback unless a phone number and a positive custId are
        // present.
        if (profile == null || profile.getPhoneNumber() == null || profile.getCustId() <= 0) {
            return;
        }
        String phoneNumber = profile.getPhoneNumber();
        // Keeps only digits and '+': "+1 (555) 010-0000" becomes "+15550100000". The cleaned
        // number is written back into the caller's profile object before it is sent.
        phoneNumber = phoneNumber.replaceAll("[^0-9+]", "");
        profile.setPhoneNumber(phoneNumber);
        ProfileUtils.activateProfile(view.getContext(), profile, activationCode, new ProfileUtils.ActivateProfileCallback() {
            @Override
            public void onSuccess() {
                // After activation succeeds, checkPassword starts the same post-save chain that
                // follows a normal save.
                if (view.getContext() != null) {
                    view.showToastMessage("Profile has been activated", Toast.LENGTH_SHORT);
                    checkPassword(profile);
                }
            }

            @Override
            public void onError(String msg) {
                // The server message is dropped; the view is only told that activation failed.
                view.activationFailed();
            }
        });
    }

    /**
     * Sends the profile to the server and, on success, hands the returned copy to the post-save
     * chain.
     */
    private void saveProfile(final Ws_Profile profile) {
        // A custId of zero or below means the profile has no server record yet. For example, -1
        // selects "Saving profile" and 42 selects "Updating profile".
        progressMessage = profile.getCustId() <= 0 ? "Saving profile" : "Updating profile";
        view.showProgressBar(progressMessage);
        ProfileUtils.saveProfile(view.getContext(), profile, null, new ProfileUtils.SaveProfileCallback() {
            @Override
            public void onSuccess(Ws_Profile profile, String message) {
                // The server copy replaces both the view cache and currentProfile, so every later
                // step works on server data. The highlight flag is cleared so a later edit state
                // no longer shows first-load errors or an "Exit" button.
                if (profile != null) {
                    view.cacheProfile(profile);
                    setCurrentProfile(profile);
                    highlightErrorsOnFirstLoad = false;

                    // The sign-up event with the DEFAULT type is logged on every successful save,
                    // whether the profile was created or updated.
                    Map<String, String> params = new HashMap<>();
                    params.put(AnalyticUtils.SIGN_UP_TYPE, AnalyticUtils.SignInUpTypes.DEFAULT.typeName);
                    if (view.getContext() != null) {
                        AnalyticUtils.logEvent(view.getContext(), EventType.PROFILE_SIGN_UP, params);
                    }

                    // READ_ONLY is stored first because the next call reads
                    // getProfileFragmentState(); together they redraw the screen read-only with
                    // the saved data.
                    setProfileFragmentState(ProfileEditorFragment.ProfileEditorState.READ_ONLY);
                    setProfileFragmentState(profile, getProfileFragmentState(), AppState.getInitParameters(view.getContext()));
                    // The progress bar is left showing because the chain started here shows and
                    // hides it in its own steps.
                    checkPassword(profile);
                }
            }

            @Override
            public void onError(String msg, Ws_Base.ErrorType errorType) {
                view.hideProgressBar();
                // Only this error type gets a choice dialog; every other error falls through to a
                // plain error dialog.
                if (errorType != null && errorType == Ws_Base.ErrorType.PHONE_NUMBER_ALREADY_EXIST_AND_ACTIVATED) {
                    String messageTitle = "Profile";
                    String messageText = "Phone number already exists in the system." +
                            " Do you want to sign in with this phone number?";

                    QuestionYesNoDlg dlg = new QuestionYesNoDlg(view.getContext());
                    // "New Profile" is the OK button. It turns off the existence check on this
                    // same profile object and calls saveProfile again, so the retry goes out
                    // without that check. "Sign In" is the cancel button and opens the
                    // phone-number sign-in screen with the profile.
                    dlg.show(messageTitle, messageText, true, "New Profile", "Sign In",
                            new QuestionYesNoDlg.Callback() {
                                @Override
                                public void onOk() {
                                    profile.setCheckIfProfileAlreadyExist(false);
                                    saveProfile(profile);
                                }

                                @Override
                                public void onCancel() {
                                    view.openSignInPhoneNumberFragment(profile);
                                }
                            });

                } else {
                    // The server message is appended to a fixed prefix.
                    view.showDialogMessage("Error", "Can not save profile on server. " + msg);
                }
            }
        });
    }

    @Override
    public void onResumeFragment() {
        // A null context also ends the call here, before any pending values are applied.
        if (view.getContext() == null || view.isOptionsFragmentOnScreen()) {
            //ignore onResume call while the options fragment is shown
            return;
        }
        // A pending email is applied once, then cleared, and the button is retitled "Create
        // profile".
        if (!StringUtils.isNullOrEmpty(email)) {
            view.setEmailAddress(email);
            email = null;
            view.setCreateUpdateButtonTitle("Create profile");
        }
        if (custPhoneNumber != null && !custPhoneNumber.isEmpty()) {
            view.setPhoneNumber(custPhoneNumber);
            custPhoneNumber = null;
        }

        // A server refresh happens unless the activation-code view is up or a new profile is being
        // entered. It calls getCustId() directly on AppState's current profile, so a profile must
        // exist there at this point.
        if (!view.isActivationViewOnScreen() && getProfileFragmentState() != ProfileEditorFragment.ProfileEditorState.NEW_PROFILE) {
            Ws_Profile profile = AppState.getCurrentProfile(view.getContext(), false);
            updateProfileFromServer(profile.getCustId());
        }

        final Ws_InitParam ip = AppState.getInitParameters(view.getContext());

        // Parses a comma-separated list of gratuity options, for example "10,15,20" into {10, 15,
        // 20}. The same init parameters are fetched again here instead of reusing ip.
        int gratuityToShow[] = StringUtils.stringWithIntValuesListedByCommaToIntArray(AppState.getInitParameters(view.getContext()).getMobileApplicationGratuityValues());
        // The gratuity view is set up only when parsing produced an array. It is editable unless
        // the flag forcing the default value is on.
        if (gratuityToShow != null) {
            view.setupGratuityView(!ip.isCustMobAppDisableChangeOfGratuityAndUseDefaultValue(),
                    gratuityToShow,
                    ip.getCustMobAppDefaultGratuity());
        }

        // Runs last, so a current profile without a server id always ends up drawn as NEW_PROFILE,
        // whatever the steps above did.
        if (getCurrentProfile().getCustId() <= 0) {
            setProfileFragmentState(getCurrentProfile(), ProfileEditorFragment.ProfileEditorState.NEW_PROFILE, AppState.getInitParameters(view.getContext()));
        }
    }

    @Override
    public ProfileEditorFragment.ProfileEditorState getProfileEditorFragmentState() {
        return profileFragmentState;
    }

    /**
     * Call this method to check profile's data authenticity
     *
     * @return - returns a listed type of error
     */
    @Override
    public List<ProfileEditorContract.View.InputErrorType> checkProfileInfo(Ws_Profile profile) {
        // Errors are added in the order checked, and an empty list means the input passed. A null
        // context or profile also returns an empty list, so callers that treat empty as valid will
        // carry on.
        List<ProfileEditorContract.View.InputErrorType> errorList = new ArrayList<>();
        if (view.getContext() == null || profile == null) {
            return errorList;
        }
        Ws_InitParam ip = AppState.getInitParameters(view.getContext());

        // Names are trimmed, so a field holding only spaces counts as empty.
        if (view.getFirstName().toString().trim().isEmpty()) {
            errorList.add(ProfileEditorContract.View.InputErrorType.FIRST_NAME);
        }
        if (view.getLastName().toString().trim().isEmpty()) {
            errorList.add(ProfileEditorContract.View.InputErrorType.LAST_NAME);
        }
        // Phone validity is decided entirely by the view.
        if (!view.isValidPhoneNumber()) {
            errorList.add(ProfileEditorContract.View.InputErrorType.PHONE_NUM);
        }
        // A blank email is an error only when ip.isEmailReq() is true. A non-blank email is
        // format-checked either way.
        if (view.getEmailAddress().toString().trim().isEmpty()) {
            if (ip.isEmailReq()) {
                errorList.add(ProfileEditorContract.View.InputErrorType.EMAIL_EMPTY);
            }
        } else {
            if (!ValidationUtils.isEmailValid(view.getEmailAddress().toString())) {
                errorList.add(ProfileEditorContract.View.InputErrorType.EMAIL_INVALID);
            }
        }

        // Profiles that already have a server id (custId > 0) skip all credential checks.
        if (profile.getCustId() > 0) {
            return errorList;
        }

        // In email-as-login mode a password is always required for a new profile. Its length is
        // not trimmed, so "abcd" gives PASSWORD_TOO_SHORT and "abcde" passes.
        if (ip.isUseEmailAsLogin()) {
            if (view.getPassword().toString().isEmpty()) {
                errorList.add(ProfileEditorContract.View.InputErrorType.PASSWORD_EMPTY);
            } else {
                if (view.getPassword().toString().length() < 5) {
                    errorList.add(ProfileEditorContract.View.InputErrorType.PASSWORD_TOO_SHORT);
                }
            }

            // At most one confirmation error is added, and the method returns right after it.
            if (view.getConfirmationPassword().toString().isEmpty()) {
                errorList.add(ProfileEditorContract.View.InputErrorType.CONF_PASSWORD_EMPTY);
                return errorList;
            }

            if (!view.getPassword().toString().equals(view.getConfirmationPassword().toString())) {
                errorList.add(ProfileEditorContract.View.InputErrorType.CONF_PASSWORD);
                return errorList;
            }

            return errorList;
        }
        // Outside email-as-login mode, credentials are optional; they are checked only when the
        // username, password or confirmation field has any text.
        if ((view.getUserName() != null && !view.getUserName().toString().isEmpty())
                || (view.getPassword() != null && !view.getPassword().toString().isEmpty())
                || (view.getConfirmationPassword() != null && !view.getConfirmationPassword().toString().isEmpty())) {

            // USERNAME is added when the profile has no stored username and the username field is
            // empty while a password or confirmation was typed.
            if ((profile.getUsername() == null || profile.getUsername().isEmpty()) &&
                    (!view.getPassword().toString().isEmpty()
                            || !view.getConfirmationPassword().toString().isEmpty()
                            || !view.getUserName().toString().isEmpty())) {

                if (!AppState.getInitParameters(view.getContext()).isUseEmailAsLogin()
                        && view.getUserName().toString().isEmpty()) {
                    errorList.add(ProfileEditorContract.View.InputErrorType.USERNAME);
                }
            }

            // Same password rules as above: an empty field gives PASSWORD_EMPTY, and fewer than 5
            // characters gives PASSWORD_TOO_SHORT.
            if (view.getPassword().toString().isEmpty()) {
                errorList.add(ProfileEditorContract.View.InputErrorType.PASSWORD_EMPTY);
            } else {
                if (view.getPassword().toString().length() < 5) {
                    errorList.add(ProfileEditorContract.View.InputErrorType.PASSWORD_TOO_SHORT);
                }
            }

            // An empty confirmation or a mismatch with the password adds a single error and ends
            // the checks.
            if (view.getConfirmationPassword().toString().isEmpty()) {
                errorList.add(ProfileEditorContract.View.InputErrorType.CONF_PASSWORD_EMPTY);
                return errorList;
            }

            if (!view.getPassword().toString().equals(view.getConfirmationPassword().toString())) {
                errorList.add(ProfileEditorContract.View.InputErrorType.CONF_PASSWORD);
                return errorList;
            }
            return errorList;
        }

        return errorList;
    }

    /**
     * Stored until prepareProfile, which copies it into the profile only when it is non-empty.
     */
    @Override
    public void setAcctDispName(String acctDispName) {
        this.acctDispName = acctDispName;
    }

    /**
     * Stored as acctVrfctCd and copied into the profile by prepareProfile only when it is
     * non-empty.
     */
    @Override
    public void setAcctVerificationCode(String code) {
        acctVrfctCd = code;
    }

    /**
     * Loads the profile by custId, starts a separate e-hail profile request, cleans the phone
     * number and redraws the screen in the current state.
     */
    private void updateProfileFromServer(int custId) {

        if (view.getContext() == null) {
            return;
        }
        final EHailProfileUtil eHailProfileUtil = new EHailProfileUtil();
        view.showProgressBar("Loading Profile");
        ProfileUtils.getProfileInfo(view.getContext(), custId, new ProfileUtils.CheckProfileInfoCallback() {
            @Override
            public void onSuccess(Ws_Profile profile) {
                // A null profile or a missing application context ends the success path before the
                // progress bar is hidden.
                if (profile == null)
                    return;

                if (JLimoMapPrototype.getContext() == null)
                    return;

                // The e-hail request is keyed by device id and custId. Only a Success result is
                // stored on the view.
                Ws_GetProfileInfoParam param = new Ws_GetProfileInfoParam(DeviceUtils.getDeviceId(JLimoMapPrototype.getContext()), profile.getCustId());
                eHailProfileUtil.getEHailProfile(param, ws_ehailProfileState -> {
                    if (ws_ehailProfileState instanceof JsonRpcState.Success) {
                        JsonRpcState.Success<Ws_EhailProfile> result = (JsonRpcState.Success<Ws_EhailProfile>) ws_ehailProfileState;
                        Ws_EhailProfile ws_ehailProfile = result.getData();
                        view.storeEhailProfile(ws_ehailProfile);
                    } else if (ws_ehailProfileState instanceof JsonRpcState.Error) {
                        String error = ((JsonRpcState.Error) ws_ehailProfileState).getThrowable().getMessage();
                    }


                    return null;
                });

                // Same digit-and-plus cleanup as in sendActivationCode.
                if (profile.getPhoneNumber() != null) {
                    String phNum = profile.getPhoneNumber();
                    phNum = phNum.replaceAll("[^0-9+]", "");
                    profile.setPhoneNumber(phNum);
                }
                view.hideProgressBar();
                // In email-as-login mode, a profile with no email is forced into EDIT_PROFILE. The
                // redraw below then opens the email field and, when email is required, shows the
                // "Email address required" prompt.
                if (view.getContext() != null && AppState.getInitParameters(view.getContext()).isUseEmailAsLogin()
                        && (profile.getEmail() == null || profile.getEmail().isEmpty()))
                    setProfileFragmentState(ProfileEditorFragment.ProfileEditorState.EDIT_PROFILE);
                // Cache and current profile are updated before the redraw so the redraw reads the
                // fresh copy.
                view.cacheProfile(profile);
                setCurrentProfile(profile);
                setProfileFragmentState(profile, getProfileFragmentState(), AppState.getInitParameters(view.getContext()));
            }

            @Override
            public void onError(String message) {
                view.hideProgressBar();
                view.showDialogMessage("Error", message);
            }
        });
    }

    /**
     * The asked flag is set as soon as the lookup starts, not when it finishes, so a rejected
     * permission is never requested again by this presenter.
     */
    private void findPhoneNumber() {
        if (!phoneNumberPermissionAsked) {
            DeviceUtils.getDevicePhoneNumber(view.getContext(), new DeviceUtils.GetDevicePhoneNumberCallback() {
                @Override
                public void onSuccess(String num) {
                    // A number that is only whitespace is shown as an empty field.
                    view.setPhoneNumber(num.trim().isEmpty() ? "" : num);
                }

                @Override
                public void onPermissionRequired(String permission) {
                    // Requests just the one permission named by the callback. On grant, the number
                    // is read without another permission check; on rejection, the field is left as
                    // it is.
                    view.getPermissionActivity().onRequestPermissions(new String[]{permission}, new PermissionActivity.RequestPermissionsCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            String phNum = DeviceUtils.getDevicePhoneNumberNoPermissionsCheck(view.getContext());
                            view.setPhoneNumber(phNum == null || phNum.trim().isEmpty() ? "" : phNum);

                        }

                        @Override
                        public void onPermissionsRejected(List<PermissionInfo> permissions) {

                        }
                    });
                }
            });
            phoneNumberPermissionAsked = true;
        }
    }

    /**
     * Central redraw. The state is stored before the context check, so with no context the new
     * state is kept but nothing is drawn.
     */
    @Override
    public void setProfileFragmentState(Ws_Profile profile, ProfileEditorFragment.ProfileEditorState state, Ws_InitParam ip) {
        setProfileFragmentState(state);
        if (view.getContext() == null)
            return;

        // This state starts the post-save chain through checkPassword, and then the screen is
        // drawn as READ_ONLY, both in the field and in the local variable used below.
        if (state == ProfileEditorFragment.ProfileEditorState.CONTINUE_SIGN_IN_PROCESS) {
            checkPassword(profile);
            setProfileFragmentState(ProfileEditorFragment.ProfileEditorState.READ_ONLY);
            state = ProfileEditorFragment.ProfileEditorState.READ_ONLY;
        }

        // A new profile takes the pending phone number if there is one, otherwise the device
        // lookup. gratuityPercent is reset to the default fraction from init parameters.
        if (state == ProfileEditorFragment.ProfileEditorState.NEW_PROFILE) {
            view.setCreateUpdateButtonTitle("Create profile");
            view.setTitle("New profile");
            if (getCustPhoneNumber() != null && !getCustPhoneNumber().isEmpty()) {
                view.setPhoneNumber(custPhoneNumber);
            } else {
                findPhoneNumber();
            }
            gratuityPercent = getGratuityPrc(ip);
            view.showGratuityView(!ip.isCustMobAppDisableChangeOfGratuityAndUseDefaultValue());

            view.setCreateUpdateButtonTitle("Save Profile");

        } else {

            // Profile fields are copied only when they are non-null, so a null field leaves
            // whatever the view already shows.
            if (profile.getNameFirst() != null)
                view.setFirstName(profile.getNameFirst());
            if (profile.getNameLast() != null)
                view.setLastName(profile.getNameLast());
            if (profile.getPhoneNumber() != null)
                view.setPhoneNumber(profile.getPhoneNumber());
            if (profile.getEmail() != null)
                view.setEmailAddress(profile.getEmail());
            view.showGratuityView(false);

            // The username is shown, read-only, only outside email-as-login mode and only when the
            // profile has one.
            if (!isUseEmailAsLogin(ip) && profile.getUsername() != null && !profile.getUsername().isEmpty()) {
                view.setUserName(profile.getUsername());
                view.showUsernameView(true);
                view.enableUsernameViewEditorMode(false);
            } else
                view.showUsernameView(false);
            view.showPasswordConfirmPasswordViews(false);
            view.showPasswordConfirmPassword(false);

            // Read-only mode disables every field and clears field errors. The main button is
            // hidden when isAccessARide() is true and becomes "Edit profile" otherwise.
            if (state == ProfileEditorFragment.ProfileEditorState.READ_ONLY) {
                view.setTitle("Profile Details");
                if (appLocalDataSource.isAccessARide())
                    view.hideCreateUpdateEditButton(true);
                else
                    view.setCreateUpdateButtonTitle("Edit profile");

                view.showCancelButton(false);
                view.clearAllInputFieldsErrors();
                view.showOptionsMenu(true);

                view.enableFirstLastNameViewEditorMode(false);
                view.enableEmailViewEditorMode(false);
                view.enablePhoneNumberViewEditorMode(false);

                // The activate button appears for an inactive profile, or when phone login is on
                // and the phone number is not yet active.
                if (!profile.isActive() || (ip.isEnablePhoneNumLogin() && !profile.isPhoneNumberActive())) {
                    view.showActivateProfileButton(true);
                } else {
                    view.showActivateProfileButton(false);
                }
                // The debug view appears only after setDebugMode(true).
                if (isDebugModeOn) {
                    view.showDebugView(profile);
                }
            } else {
                // Reached for every state other than NEW_PROFILE and READ_ONLY, such as
                // EDIT_PROFILE.
                view.setTitle("Edit profile");

                view.setCreateUpdateButtonTitle("Save changes");
                view.showActivateProfileButton(false);
                view.showCancelButton(true);
                view.showOptionsMenu(false);

                view.enableFirstLastNameViewEditorMode(true);
                view.enablePhoneNumberViewEditorMode(true);

                // Email stays locked only in email-as-login mode with an email already set. When
                // email is required and the field is empty, the screen turns into a "Sign In"
                // completion step with no cancel button.
                if (!ip.isUseEmailAsLogin() || (profile.getEmail() == null || profile.getEmail().isEmpty())) {
                    if (view.getEmailAddress().toString().isEmpty() && ip.isEmailReq()) {
                        view.showEmailViewError("Email address required");
                        view.setCreateUpdateButtonTitle("Save and Continue");
                        view.showCancelButton(false);
                        view.setTitle("Sign In");
                    }
                    view.enableEmailViewEditorMode(true);
                }

                // An empty phone field is flagged at once, before any save attempt.
                if (view.getPhoneNumber() == null || view.getPhoneNumber().isEmpty()) {
                    view.showPhoneNumberViewError("Invalid phone number");
                }
            }
        }

        // Email-as-login mode always hides the username, overriding the branches above.
        if (isUseEmailAsLogin(ip)) {
            view.showUsernameView(false);
        }

        // In first-load highlight mode the edit screen shows the current input problems at once.
        // The cancel button becomes "Exit", matching onCancelButtonClick, which then closes the
        // activity.
        if (highlightErrorsOnFirstLoad && getProfileFragmentState() == ProfileEditorFragment.ProfileEditorState.EDIT_PROFILE) {
            view.showUIInputProblems(checkProfileInfo(getCurrentProfile()));
            view.setCancelEditorButtonTitle("Exit");
        }
    }

    private boolean isUseEmailAsLogin(Ws_InitParam ip) {
        return ip.isUseEmailAsLogin();
    }

    @Override
    public void setCustPhoneNumber(String number) {
        custPhoneNumber = number;
    }

    @Override
    public void setCustEmail(String email) {
        this.email = email;
    }

    /**
     * In READ_ONLY the button acts as "Edit" and only switches to the edit state. Otherwise it
     * validates the input, asks for the charge agreement if the profile lacks it, and then
     * prepares and saves. Cancelling the agreement does nothing.
     */
    @Override
    public void createUpdateButtonClick() {
        if (getProfileEditorFragmentState() == ProfileEditorFragment.ProfileEditorState.READ_ONLY) {
            setProfileFragmentState(getCurrentProfile(), ProfileEditorFragment.ProfileEditorState.EDIT_PROFILE, AppState.getInitParameters(view.getContext()));
            return;
        }
        final List<ProfileEditorContract.View.InputErrorType> errorList = checkProfileInfo(getCurrentProfile());
        // Any error blocks the save, and the whole list is shown on the view.
        if (errorList == null || errorList.size() == 0) {
            if (!getCurrentProfile().isChargeAgree()) {
                view.showAgreementDialog(getCurrentProfile(), new ProfileEditorFragment.UserAgreementDialogListener() {
                    @Override
                    public void onOk(Ws_Profile profile) {
                        prepareProfile(profile);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                prepareProfile(getCurrentProfile());
            }
        } else {
            view.showUIInputProblems(errorList);
        }
    }

    /**
     * Has effect only if called before the edit-state redraw, which reads the flag.
     */
    @Override
    public void setInitialModeEdit() {
        highlightErrorsOnFirstLoad = true;
    }

    /**
     * Outside highlight mode the screen is redrawn read-only from currentProfile. That overwrites
     * the edited fields with every non-null value of the stored profile.
     */
    @Override
    public void onCancelButtonClick() {
        if (highlightErrorsOnFirstLoad) {
            view.finishProfileActivity();
        } else {
            setProfileFragmentState(getCurrentProfile(), ProfileEditorFragment.ProfileEditorState.READ_ONLY, AppState.getInitParameters(view.getContext()));
        }
    }

    /**
     * Stored as given. prepareProfile uses it only for new profiles.
     */
    @Override
    public void changeGratuity(double gratuity) {
        gratuityPercent = gratuity;
    }

    /**
     * Switches between the activation-code view and the profile form. When the form returns, the
     * create and activate buttons come back 30 ms later through a Handler on the calling thread's
     * Looper.
     */
    @Override
    public void showProfileActivationView(boolean show) {
        if (show) {
            view.showProfileInfo(false);
            view.showCreateUpdateButton(false);
            view.showActivateProfileButton(false);
            view.showProfileActivationCodeView(true);
            view.showOptionsMenu(false);
        } else {
            view.showProfileInfo(true);
            view.showOptionsMenu(true);
            view.showProfileActivationCodeView(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showCreateUpdateButton(true);
                    view.showActivateProfileButton(true);
                }
            }, 30);
            // Leaving the activation view while in CONTINUE_SIGN_IN_PROCESS redraws the screen as
            // READ_ONLY.
            if (getProfileEditorFragmentState() == ProfileEditorFragment.ProfileEditorState.CONTINUE_SIGN_IN_PROCESS) {
                setProfileFragmentState(getCurrentProfile(), ProfileEditorFragment.ProfileEditorState.READ_ONLY, AppState.getInitParameters(view.getContext()));
            }
        }
    }

    private String getCustPhoneNumber() {
        return custPhoneNumber;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        isDebugModeOn = debugMode;
    }

    /**
     * First step of the post-save chain. The company id comes from the profile, or from Config
     * when it is empty. Without parameters for that company, the chain skips straight to
     * addCompanyAccount.
     */
    private void checkPassword(final Ws_Profile profile) {
        if (view.getContext() == null)
            return;

        String compId = profile.getCompId();
        if (compId == null || compId.isEmpty()) {
            compId = Config.getCompanyId();
        }
        Ws_InitParam ip = AppState.getInitParameters(view.getContext());
        if (ip.getCompParameters() == null || ip.getCompParameters().get(compId) == null) {
            addCompanyAccount(profile);
            return;
        }

        // The password dialog opens only when the company asks for it and neither the profile nor
        // any linked profile has a password. For example, linked profiles with no password and
        // then a password count as having one.
        boolean askToSavePassword = ip.getCompParameters().get(compId).isAskToCreatePasswordOnSingIn();

        List<Ws_Profile> linkedProfiles = profile.getLinkedProfiles();
        boolean profileHasPassword = false;
        if (linkedProfiles != null) {
            for (Ws_Profile p : profile.getLinkedProfiles()) {
                if (p.isHasPassword()) {
                    profileHasPassword = true;
                }
            }
        }
        if (profile.isHasPassword()) {
            profileHasPassword = true;
        }

        if (!askToSavePassword || profileHasPassword) {
            addCompanyAccount(profile);
            return;
        }

        // The hint text, and whether the dialog asks for a username, depend on email-as-login
        // mode.
        String text = !ip.isUseEmailAsLogin()
                ? "* if you will save profile username and password, next time you will be able to sign in just using your password and username"
                : "* if you will save profile password, next time you will be able to sign in just using your password and email";

        CreatePasswordDialog dialog = new CreatePasswordDialog(view.getContext());
        dialog.show(text, !ip.isUseEmailAsLogin(), new CreatePasswordDialog.Callback() {
            @Override
            public void onOk(String username, String password) {
                saveUsernameAndPassword(username, password, null, profile);
            }

            @Override
            public void onCancel() {
                addCompanyAccount(profile);
            }
        });
    }

    /**
     * The login is the profile's email in email-as-login mode, so the typed username is then
     * ignored. On success and on error, the chain continues to addCompanyAccount only when the
     * message dialog is dismissed.
     */
    private void saveUsernameAndPassword(String username, String password, String preEnteredPassword, final Ws_Profile profile) {
        if (profile == null) return;
        view.showProgressBar(progressMessage);
        String login = AppState.getInitParameters(view.getContext()).isUseEmailAsLogin()
                ? profile.getEmail()
                : username;
        ProfileUtils.saveUsernamePassword(view.getContext(), profile, login, password, preEnteredPassword, new ProfileUtils.SaveUsernamePasswordCallback() {
            @Override
            public void onSuccess(String message) {
                // With no context left, the chain stops here.
                if (view.getContext() == null)
                    return;
                view.hideProgressBar();

                MessageOkDialog dialog = new MessageOkDialog(view.getContext());
                dialog.setDialogTitle("Success")
                        .setDialogMessage("Password saved")
                        .setDialogOkButtonText("Ok")
                        .show(new MessageOkDialog.Callback() {
                            @Override
                            public void onOk() {

                            }

                            @Override
                            public void onDismiss() {
                                addCompanyAccount(profile);
                            }
                        });
            }

            @Override
            public void onError(String error) {
                view.hideProgressBar();
                if (view.getContext() == null)
                    return;
                MessageOkDialog dialog = new MessageOkDialog(view.getContext());
                dialog.setDialogTitle("Error")
                        .setDialogMessage(error)
                        .setDialogOkButtonText("Ok")
                        .show(new MessageOkDialog.Callback() {
                            @Override
                            public void onOk() {

                            }

                            @Override
                            public void onDismiss() {
                                addCompanyAccount(profile);
                            }
                        });
            }
        });
    }

    /**
     * Only when isLegend() is true, a valid account holder stored on the device is linked to the
     * profile's company and customer. On success it becomes the default payment in the local
     * database, and the stored holder is replaced with an empty one so it is not linked twice.
     * Every path ends in loadPayments.
     */
    private void addCompanyAccount(final Ws_Profile profile) {
        if (AppState.getInitParameters(view.getContext()).isLegend()) {
            final PaymentUtils.AccountHolder accountHolder = DeviceUtils.getAccount(view.getContext());
            if (accountHolder.isValid()) {
                CompanyAccountUtils.addCompanyAccount(view.getContext(), profile.getCompId(), profile.getCustId(), accountHolder.accountId, accountHolder.password, true, new CompanyAccountUtils.AddCompanyAccountCallback() {
                    @Override
                    public void onSuccess() {
                        new DbProvider(view.getContext()).setDefaultPayment(profile.getCustId(), accountHolder.accountId);
                        DeviceUtils.setAccount(view.getContext(), new PaymentUtils.AccountHolder());
                        loadPayments(profile);
                    }

                    @Override
                    public void onError(String error) {
                        loadPayments(profile);
                    }
                });
            } else {
                loadPayments(profile);
            }
        } else {
            loadPayments(profile);
        }
    }

    /**
     * The chain stops here when AppState has no current profile or its custId is zero or below.
     */
    private void loadPayments(final Ws_Profile profile) {
        if (AppState.getCurrentProfile(view.getContext(), false) == null || AppState.getCurrentProfile(view.getContext(), false).getCustId() <= 0)
            return;
        view.showProgressBar(progressMessage);
        PaymentUtils.loadAndCachePayments(view.getContext(), new PaymentUtils.LoadPaymentsCallback() {
            @Override
            public void onSuccess(Map<Integer, Ws_Payments> payments, String eligibilityError) {
                // An eligibility message is shown in a dialog, and the chain continues when that
                // dialog is dismissed. With no message, it continues at once.
                if (!StringUtils.isNullOrEmpty(eligibilityError)) {
                    view.hideProgressBar();
                    new MessageDialog(view.getContext()).show("Payments", eligibilityError, new MessageDialog.Callback() {
                        @Override
                        public void onDismiss() {
                            checkProfileActivation(profile);
                        }
                    });
                } else {
                    checkProfileActivation(profile);
                }
            }

            @Override
            public void onError(String error) {
                // A load failure only shows a toast and does not stop the chain.
                if (view.getContext() != null) {
                    ToastUtils.showError(view.getContext(), "Can not load payments from server", Toast.LENGTH_SHORT);
                }
                checkProfileActivation(profile);
            }
        });
    }

    /**
     * Asks the server whether the profile is active. An inactive profile shows the activation-code
     * view, after which sendActivationCode restarts the chain at checkPassword. An active profile
     * moves on to checkMissingFields. An error ends the chain with a toast.
     */
    private void checkProfileActivation(final Ws_Profile profile) {
        view.showProgressBar(progressMessage);
        ProfileUtils.reqProfileActivation(view.getContext(), profile, new ProfileUtils.ReqProfileActivationCallback() {
            @Override
            public void onSuccess(boolean isActive, boolean sent) {

                if (!isActive) {
                    view.hideProgressBar();
                    if (sent) {
                        view.activationCodeHasBeenSent();
                    }
                    showProfileActivationView(true);
                } else {
                    checkMissingFields(profile);
                }
            }

            @Override
            public void onError(String errorMessage, Ws_Base.ErrorType errorType) {
                if (view.getContext() != null) {
                    ToastUtils.showError(view.getContext(), "Couldn't check profile for activation", Toast.LENGTH_SHORT);
                }
                view.hideProgressBar();
            }
        });
    }

    /**
     * Last step. It returns to the form and validates the input again. Because currentProfile has
     * a server id by now, credential checks are skipped, and only name, phone and email can block
     * closing.
     */
    private void checkMissingFields(Ws_Profile profile) {
        if (profile == null || view.getContext() == null)
            return;
        showProfileActivationView(false);
        final List<ProfileEditorContract.View.InputErrorType> errorList = checkProfileInfo(getCurrentProfile());
        if (errorList == null || errorList.size() == 0) {
            // The card prompt appears only when both init flags in isOpenCCFragmentAfterSignInUp
            // are on and the local database shows no saved card for this customer. Otherwise the
            // activity closes.
            if (isOpenCCFragmentAfterSignInUp()) {
                if (!new DbProvider(view.getContext()).custHasCCSaved(profile.getCustId())) {
                    view.hideProgressBar();
                    new QuestionYesNoDlg(view.getContext()).show("Payments", "Do you want to add Credit Card to your profile?", new QuestionYesNoDlg.Callback() {
                        @Override
                        public void onOk() {
                            view.openAddCreditCardFragment();
                        }

                        @Override
                        public void onCancel() {
                            view.finishProfileActivity();
                        }
                    });
                } else {
                    view.finishProfileActivity();
                }
                return;
            }
            view.finishProfileActivity();
        } else {
            // Missing fields keep the screen open with the problems shown.
            view.hideProgressBar();
            view.showUIInputProblems(errorList);
        }
    }

    private boolean isOpenCCFragmentAfterSignInUp() {
        return view.getContext() != null
                && AppState.getInitParameters(view.getContext()).isOpenCCFragmentOnSignInSignUp()
                && AppState.getInitParameters(view.getContext()).isEnableCCFOP();
    }

    /**
     * Returns the same field as getProfileEditorFragmentState.
     */
    public ProfileEditorFragment.ProfileEditorState getProfileFragmentState() {
        return profileFragmentState;
    }

    @Override
    public void setProfileFragmentState(ProfileEditorFragment.ProfileEditorState profileFragmentState) {
        this.profileFragmentState = profileFragmentState;
    }

    /**
     * Copies the form into the given profile object and sends it. A new profile gets custId -1 and
     * the chosen gratuity, and compId falls back to Config when it is empty. Names and email are
     * trimmed, but the phone number is taken as the view returns it.
     */
    private void prepareProfile(final Ws_Profile profile) {
        if (profile == null) {
            return;
        }
        if (JLimoMapPrototype.getContext() == null) {
            return;
        }
        Ws_InitParam ip = AppState.getInitParameters(view.getContext());

        if (getProfileEditorFragmentState() == ProfileEditorFragment.ProfileEditorState.NEW_PROFILE) {
            //it is new profile
            profile.setCustId(-1);
            profile.setDefaultGratuityPct(gratuityPercent);
        }

        if (StringUtils.isNullOrEmpty(profile.getCompId()) && Config.getCompanyId() != null) {
            profile.setCompId(Config.getCompanyId());
        }
        profile.setNameFirst(view.getFirstName().toString().trim());
        profile.setNameLast(view.getLastName().toString().trim());
        profile.setEmail(view.getEmailAddress().toString().trim());
        profile.setPhoneNumber(view.getPhoneNumber());
        if (!view.getAdditionalSignUpOptions().isEmpty()) {
            profile.setAdditionalFields(view.getAdditionalSignUpOptions());
        }
        if (acctDispName != null && !acctDispName.isEmpty()) {
            profile.setAcctDispName(acctDispName);
        }
        if (acctVrfctCd != null && !acctVrfctCd.isEmpty()) {
            profile.setAcctVrfctCd(acctVrfctCd);
        }
        // Credentials are attached only for profiles without a server id, and only when both login
        // and password are non-empty. The login is the username field, or the email field in
        // email-as-login mode.
        if (profile.getCustId() <= 0) {
            String login = (!ip.isUseEmailAsLogin() ? view.getUserName() : view.getEmailAddress()).toString();
            String password = view.getPassword().toString();
            if (login != null && !login.isEmpty() && !password.isEmpty() && profile.getCustId() <= 0) {

                profile.setUsername(login);
                profile.setPassword(password);
            }
        }
        if (ip.isEnablePhoneNumLogin()) {
            profile.setCheckIfProfileAlreadyExist(true);
        }
        // With multiple profiles enabled, the master id is set to the profile's own custId, which
        // is -1 for a new profile.
        if (ip.isEnableMultipleProfiles()) {
            profile.setMasterProfileCustId(profile.getCustId());
        }

        // With isMirageApp() on, a confirmation dialog must be accepted before saving; cancelling
        // it abandons the save.
        if (ip.isMirageApp()) {
            view.showProfileConfirmFieldsDialog(profile, new ProfileConfirmFieldsDialog.ProfileConfirmDialogListener() {
                @Override
                public void onOk() {
                    saveProfile(profile);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {

            saveProfile(profile);
        }
    }
}
