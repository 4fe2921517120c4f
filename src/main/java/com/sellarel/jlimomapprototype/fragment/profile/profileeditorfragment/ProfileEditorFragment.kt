/*
 * A profile editor page that holds its widgets and a cached profile and lets an injected presenter
 * decide what they show. onAttach copies the state and the account and customer strings from the
 * arguments into the presenter. onCreateView binds the widgets and their listeners, and onResume
 * hands control to the presenter, which then calls back through the contract methods below.
 * Profile deletion runs through a view model whose result LiveData resets the signed-in profile
 * and refreshes the host on success. The options menu is built once, and its items show or hide
 * from optionsMenuVisible whenever the presenter calls showOptionsMenu.
 */
package com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.sellarel.jlimomapprototype.R
import com.sellarel.jlimomapprototype.activity.AbstractProgressActivity
import com.sellarel.jlimomapprototype.activity.FOPActivity2
import com.sellarel.jlimomapprototype.activity.IFOPActivity
import com.sellarel.jlimomapprototype.activity.PermissionActivity
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity
import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.data.model.EHailProfile
import com.sellarel.jlimomapprototype.di.viewmodel.ViewModelFactory
import com.sellarel.jlimomapprototype.dialog.ActivateProfileDlg_v2
import com.sellarel.jlimomapprototype.dialog.MessageDialog
import com.sellarel.jlimomapprototype.dialog.ProfileConfirmFieldsDialog
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg
import com.sellarel.jlimomapprototype.fragment.IBackButtonHandler
import com.sellarel.jlimomapprototype.fragment.profile.AbstractProfileFragment
import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.viewmodel.ProfileEditorFragmentViewModel
import com.sellarel.jlimomapprototype.utils.ActivityUtils
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils
import com.sellarel.jlimomapprototype.utils.state.JsonRpcState
import com.sellarel.jlimomapprototype.view.ActivationCodeView
import com.sellarel.jlimomapprototype.view.IActivationCodeView
import com.sellarel.jlimomapprototype.view.PhoneNumberView
import com.sellarel.jlimomapprototype.view.TrButton
import com.sellarel.jlimomapprototype.view.TrEditText
import com.sellarel.jlimomapprototype.view.TrTextView
import com.sellarel.ws.obj.profile.Ws_EhailProfile
import com.sellarel.ws.obj.profile.Ws_Profile
import dagger.android.support.AndroidSupportInjection
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The profile editor: creates a new profile, shows the signed-in one and edits it, and takes the
 * activation code. The rules are in ProfileEditorPresenter.
 */
class ProfileEditorFragment : AbstractProfileFragment(), ProfileEditorContract.View, IBackButtonHandler {

    /**
     * While nothing is cached, NEW_PROFILE makes getCashedProfile build a fresh profile.
     * EDIT_PROFILE lets the back button cancel the edit. The state travels in the arguments by its
     * name.
     */
    enum class ProfileEditorState {
        NEW_PROFILE, EDIT_PROFILE, READ_ONLY, CONTINUE_SIGN_IN_PROCESS
    }

    /**
     * onOk gets the profile already marked as agreeing to the charges; onCancel gets nothing.
     */
    interface UserAgreementDialogListener {
        fun onOk(profile: Ws_Profile)
        fun onCancel()
    }

    companion object {
        @JvmField
        val TAG: String = ProfileEditorFragment::class.java.name
        /**
         * These are argument keys: create writes them and onAttach reads them, so both must use
         * the same constants.
         */
        private const val STATE = "STATE"
        private const val ACCOUNT_DISPLAY_NAME = "ACCOUNT_DISPLAY_NAME"
        private const val ACCOUNT_VERIFICATION_CODE = "ACCOUNT_VERIFICATION_CODE"
        private const val CUSTOMER_EMAIL = "CUSTOMER_EMAIL"
        private const val CUSTOMER_PHONE_NUMBER = "CUSTOMER_PHONE_NUMBER"

        /**
         * Construction waits for a subscriber. Only the state is given, so the other arguments
         * keep the defaults of ProfileEditorFragmentArgs.
         */
        fun getInstance(state: ProfileEditorState): Observable<Fragment> =
            Observable.fromCallable { create(ProfileFragmentFactory.ProfileEditorFragmentArgs(state)) }

        /**
         * Builds the page with all five arguments; getInstance is the path that supplies only a
         * state.
         */
        fun create(args: ProfileFragmentFactory.ProfileEditorFragmentArgs): Fragment {
            val fragment = ProfileEditorFragment()
            fragment.arguments = Bundle().apply {
                // The state is stored by name and read back with valueOf, so an enum constant's
                // name must stay stable for saved arguments to restore.
                putString(STATE, args.state.name)
                // Null strings are stored as null and read back as null.
                putString(ACCOUNT_DISPLAY_NAME, args.accountDisplayName)
                putString(ACCOUNT_VERIFICATION_CODE, args.accountVerificationCode)
                putString(CUSTOMER_EMAIL, args.customerEmail)
                putString(CUSTOMER_PHONE_NUMBER, args.customerPhoneNumber)
            }
            return fragment
        }
    }

    /**
     * Set by injection in onAttach; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: ProfileEditorContract.Presenter

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created on first use, which happens in onCreateView after injection has set
     * viewModelFactory, and scoped to this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(ProfileEditorFragmentViewModel::class.java)
    }

    /**
     * Null until cacheProfile runs; while it is null, getCashedProfile picks a profile from the
     * editor state.
     */
    private var cachedProfile: Ws_Profile? = null
    /**
     * Read by onPrepareOptionsMenu and written only by showOptionsMenu.
     */
    private var optionsMenuVisible = false

    /**
     * The widgets are bound in onCreateView; contract methods that touch them need the view to
     * exist, or lateinit throws.
     */
    private lateinit var infoLayout: LinearLayout
    private lateinit var firstNameEt: TrEditText
    private lateinit var lastNameEt: TrEditText
    private lateinit var phoneNumberView: PhoneNumberView
    private lateinit var phoneNumberErrorTv: TrTextView
    private lateinit var emailEt: TrEditText
    private lateinit var userNameEt: TrEditText
    private lateinit var passwordLayout: LinearLayout
    private lateinit var passwordEt: TrEditText
    private lateinit var confPasswordEt: TrEditText
    private lateinit var gratuityLayout: LinearLayout
    private lateinit var gratuitySpinner: Spinner
    private lateinit var debugTv: TrTextView
    private lateinit var activationCodeView: ActivationCodeView
    private lateinit var createUpdateButton: TrButton
    private lateinit var cancelButton: TrButton
    private lateinit var activateButton: TrButton

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach, so the presenter exists for the setters below.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        val args = requireArguments()
        // The state argument must be present: !! throws NullPointerException without it, and
        // valueOf throws IllegalArgumentException for a name that is not a state.
        presenter.setProfileFragmentState(ProfileEditorState.valueOf(args.getString(STATE)!!))
        // The remaining arguments may be null and are passed on as they are.
        presenter.setAcctDispName(args.getString(ACCOUNT_DISPLAY_NAME))
        presenter.setAcctVerificationCode(args.getString(ACCOUNT_VERIFICATION_CODE))
        presenter.setCustEmail(args.getString(CUSTOMER_EMAIL))
        presenter.setCustPhoneNumber(args.getString(CUSTOMER_PHONE_NUMBER))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile_editor, container, false)
        // Without this call, the options menu callbacks below are never invoked.
        setHasOptionsMenu(true)
        // requireViewById throws if an id is absent, so a layout without any of these ids fails
        // here rather than later.
        infoLayout = view.requireViewById<LinearLayout>(R.id.profile_editor_info_layout)
        firstNameEt = view.requireViewById<TrEditText>(R.id.profile_editor_first_name_et)
        lastNameEt = view.requireViewById<TrEditText>(R.id.profile_editor_last_name_et)
        phoneNumberView = view.requireViewById<PhoneNumberView>(R.id.profile_editor_phone_number_view)
        phoneNumberErrorTv = view.requireViewById<TrTextView>(R.id.profile_editor_phone_number_error_tv)
        emailEt = view.requireViewById<TrEditText>(R.id.profile_editor_email_et)
        userNameEt = view.requireViewById<TrEditText>(R.id.profile_editor_username_et)
        passwordLayout = view.requireViewById<LinearLayout>(R.id.profile_editor_password_layout)
        passwordEt = view.requireViewById<TrEditText>(R.id.profile_editor_password_et)
        confPasswordEt = view.requireViewById<TrEditText>(R.id.profile_editor_conf_password_et)
        gratuityLayout = view.requireViewById<LinearLayout>(R.id.profile_editor_gratuity_layout)
        gratuitySpinner = view.requireViewById<Spinner>(R.id.profile_editor_gratuity_spinner)
        debugTv = view.requireViewById<TrTextView>(R.id.profile_editor_debug_tv)
        activationCodeView = view.requireViewById<ActivationCodeView>(R.id.profile_editor_activation_code_view)
        createUpdateButton = view.requireViewById<TrButton>(R.id.profile_editor_create_update_btn)
        cancelButton = view.requireViewById<TrButton>(R.id.profile_editor_cancel_btn)
        activateButton = view.requireViewById<TrButton>(R.id.profile_editor_activate_btn)

        firstNameEt.setTrHint("First Name")
        lastNameEt.setTrHint("Last Name")
        emailEt.setTrHint("Email")
        userNameEt.setTrHint("User Name")
        passwordEt.setTrHint("Password")
        confPasswordEt.setTrHint("Confirm Password")
        cancelButton.setTrText("Cancel")
        activateButton.setTrText("Activate profile")
        (view.findViewById<View>(R.id.profile_editor_gratuity_tv) as TrTextView).setTrText("Default gratuity")
        createUpdateButton.setOnClickListener {
            hideKeyboard()
            presenter.createUpdateButtonClick()
        }
        cancelButton.setOnClickListener {
            hideKeyboard()
            presenter.onCancelButtonClick()
        }
        activateButton.setOnClickListener { showActivateProfileDialog() }
        activationCodeView.setActivationCodeDescriptionTrText("Please enter the activation code we sent to your phone")
        activationCodeView.setCallback(object : IActivationCodeView.ActivationCodeViewListener {
            override fun onActivate(code: String) {
                // The code is sent with the cached profile, or with the fallback profile when
                // nothing is cached.
                presenter.sendActivationCode(getCashedProfile(), code)
            }

            override fun onResendCode() {
                // Resending goes through the host activity's activation check rather than through
                // the presenter.
                profileActivity.checkProfileActivation()
            }

            override fun showProgressBar() {
            }

            override fun hideProgressBar() {
            }
        })
        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed
        // and a new one is added on the next onCreateView.
        viewModel.deleteProfileState.observe(viewLifecycleOwner) {
            when (it) {
                is JsonRpcState.Success -> {
                    // On success, the stored current profile is replaced by a fresh Ws_Profile(0)
                    // before the host refreshes.
                    AppState.setCurrentProfile(requireContext(), Ws_Profile(0))
                    profileActivity.refreshActivity(true)
                }
                is JsonRpcState.Error -> showDialogMessage("Error", it.throwable.message ?: "Can not delete profile")
                // A null value is ignored.
                null -> {}
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // The presenter's own resume runs before onResumeFragment.
        presenter.onResumeFragment()
    }

    override fun onPause() {
        // The presenter pauses before the fragment's own pause, the reverse of the resume order.
        presenter.onPause()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.profile_editor, menu)
        menu.findItem(R.id.profile_editor_menu_options).title = "Options"
        menu.findItem(R.id.profile_editor_menu_delete).title = "Delete profile"
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // ?. skips an item the menu does not contain. Both items follow the one flag, so they show
        // and hide together.
        menu.findItem(R.id.profile_editor_menu_options)?.isVisible = optionsMenuVisible
        menu.findItem(R.id.profile_editor_menu_delete)?.isVisible = optionsMenuVisible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.profile_editor_menu_options -> profileActivity.showOptions()
            // Deletion asks for confirmation first; only onOk starts it, and the result arrives
            // through deleteProfileState.
            R.id.profile_editor_menu_delete -> QuestionYesNoDlg(requireContext()).show(
                "Delete Profile", "Do you want to delete your profile?", object : QuestionYesNoDlg.Callback {
                    override fun onOk() {
                        viewModel.deleteUserProfile(requireContext())
                    }
                })
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items report the selection as consumed.
        return true
    }

    /**
     * The code goes to the phone; the dialog takes it, and the screen activates the profile.
     */
    private fun showActivateProfileDialog() {
        profileActivity.checkProfileActivation()
        ActivateProfileDlg_v2(requireContext()).show(object : ActivateProfileDlg_v2.Callback {
            override fun onActivate(dialog: ActivateProfileDlg_v2, code: String) {
                // The host receives the dialog together with the code.
                profileActivity.activateProfileWithCode(dialog, code)
            }

            override fun onResendCode() {
                profileActivity.checkProfileActivation()
            }
        })
    }

    override fun getFragmentTag(): String = TAG

    override fun hideKeyboard() {
        // Does nothing when the view is gone, as it is after onDestroyView.
        val view = view ?: return
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of the page's root view closes the keyboard of whichever field has
        // focus in that window.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun setKeyboardVisible(isVisible: Boolean) {
    }

    override fun onBackButtonPressed(): Boolean = presenter.onBackButtonPressed()

    /**
     * Back closes the activation code entry, or cancels the edit.
     */
    override fun handleBackButton(): Boolean {
        // The code entry takes the back press first, even in EDIT_PROFILE, so one press closes it
        // and a second press cancels the edit.
        if (isActivationViewOnScreen()) {
            presenter.showProfileActivationView(false)
            return true
        }
        if (presenter.getProfileEditorFragmentState() == ProfileEditorState.EDIT_PROFILE) {
            presenter.onCancelButtonClick()
            return true
        }
        // In other states false is returned, so the caller handles the back press.
        return false
    }

    // --- ProfileEditorContract.View ---

    override fun getCashedProfile(): Ws_Profile {
        // The cached profile comes first. Otherwise NEW_PROFILE builds a fresh Ws_Profile(-1) on
        // each call without caching it, and the other states read the current profile from
        // AppState.
        return cachedProfile
            ?: if (presenter.getProfileEditorFragmentState() == ProfileEditorState.NEW_PROFILE) Ws_Profile(-1)
            else AppState.getCurrentProfile(requireContext(), false)
    }

    /**
     * A saved profile (custId above 0) becomes the signed-in one.
     */
    override fun cacheProfile(profile: Ws_Profile) {
        cachedProfile = profile
        // The context check skips storing when the fragment is not attached, because
        // requireContext would throw. A profile with custId 0 or -1 is cached only on the page.
        if (profile.custId > 0 && context != null) {
            AppState.setCurrentProfile(requireContext(), profile)
        }
    }

    override fun showToastMessage(message: String?, duration: Int) {
        ToastUtils.showNotification(requireContext(), message, duration)
    }

    override fun activationFailed() {
        activationCodeView.activationFailed()
    }

    override fun activationCodeHasBeenSent() {
        activationCodeView.activationCodeHasBeenSend()
    }

    /**
     * A null activity skips the call; an attached host must be an AbstractProgressActivity, or the
     * cast throws.
     */
    override fun showProgressBar(message: String) {
        (activity as AbstractProgressActivity?)?.showProgress(message)
    }

    override fun hideProgressBar() {
        (activity as AbstractProgressActivity?)?.hideProgress()
    }

    override fun openSignInPhoneNumberFragment(profile: Ws_Profile) {
        (requireActivity() as ProfileActivity).openSignInWithPhoneNumberFragment(profile.phoneNumber)
    }

    override fun showDialogMessage(title: String?, message: String?) {
        MessageDialog(requireContext()).show(title, message)
    }

    override fun isOptionsFragmentOnScreen(): Boolean = profileActivity.isOptionsFragmentRunning

    /**
     * True only when the view is VISIBLE; INVISIBLE and GONE both count as off screen.
     */
    override fun isActivationViewOnScreen(): Boolean = activationCodeView.visibility == View.VISIBLE

    override fun setCreateUpdateButtonTitle(title: String) {
        createUpdateButton.setTrText(title)
    }

    override fun setCancelEditorButtonTitle(title: String) {
        cancelButton.setTrText(title)
    }

    /**
     * The choices in percent; the presenter gets the chosen one as a fraction (15 as 0.15).
     */
    override fun setupGratuityView(enabled: Boolean, values: IntArray, defaultValue: Double) {
        // Each value is shown with a percent sign; for example, 15 shows as 15%.
        gratuitySpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, values.map { "$it%" })
        // The percentage is compared exactly with defaultValue. A default of 15.0 selects the
        // entry 15, while a default of 0.15 matches nothing and leaves the spinner on its first
        // entry.
        val defaultIndex = values.indexOfFirst { it.toDouble() == defaultValue }
        if (defaultIndex >= 0) {
            gratuitySpinner.setSelection(defaultIndex)
        }
        gratuitySpinner.isEnabled = enabled
        gratuitySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Converts percent to a fraction: position 2 of [10, 15, 20] sends 0.2.
                presenter.changeGratuity(values[position] / 100.0)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun showGratuityView(show: Boolean) {
        // The panel stays hidden, whatever show says, until setupGratuityView has set an adapter.
        gratuityLayout.visibility = if (show && gratuitySpinner.adapter != null) View.VISIBLE else View.GONE
    }

    override fun getFirstName(): CharSequence = firstNameEt.text ?: ""

    override fun getLastName(): CharSequence = lastNameEt.text ?: ""

    override fun getEmailAddress(): CharSequence = emailEt.text ?: ""

    override fun getPassword(): CharSequence = passwordEt.text ?: ""

    override fun getConfirmationPassword(): CharSequence = confPasswordEt.text ?: ""

    override fun getUserName(): CharSequence = userNameEt.text ?: ""

    /**
     * The view's phone number is returned as is; it is not trimmed or checked here.
     */
    override fun getPhoneNumber(): String = phoneNumberView.phoneNumber

    /**
     * At least 7 digits.
     */
    override fun isValidPhoneNumber(): Boolean = phoneNumberView.phoneNumber.count { it.isDigit() } >= 7

    /**
     * No additional sign-up fields are configured for this app.
     */
    override fun getAdditionalSignUpOptions(): Map<String, String> = HashMap()

    override fun setFirstName(firstName: String) {
        firstNameEt.setText(firstName)
    }

    override fun setLastName(lastName: String) {
        lastNameEt.setText(lastName)
    }

    override fun setEmailAddress(email: String) {
        emailEt.setText(email)
    }

    override fun setPhoneNumber(phoneNumber: String) {
        phoneNumberView.setPhoneNumber(phoneNumber)
    }

    override fun setUserName(userName: String) {
        userNameEt.setText(userName)
    }

    override fun showUsernameView(show: Boolean) {
        userNameEt.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun enableUsernameViewEditorMode(enable: Boolean) {
        userNameEt.isEnabled = enable
    }

    override fun showPasswordConfirmPasswordViews(show: Boolean) {
        passwordLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showPasswordConfirmPassword(show: Boolean) {
        confPasswordEt.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun enableFirstLastNameViewEditorMode(enable: Boolean) {
        firstNameEt.isEnabled = enable
        lastNameEt.isEnabled = enable
    }

    override fun enableEmailViewEditorMode(enable: Boolean) {
        emailEt.isEnabled = enable
    }

    override fun enablePhoneNumberViewEditorMode(enable: Boolean) {
        // ViewGroup.setEnabled does not pass down to children, so each direct child is toggled;
        // deeper descendants are left alone.
        for (i in 0 until phoneNumberView.childCount) {
            phoneNumberView.getChildAt(i).isEnabled = enable
        }
    }

    override fun showEmailViewError(error: String) {
        // Uses the EditText error popup; null clears it, as clearAllInputFieldsErrors does.
        emailEt.error = error
    }

    override fun showPhoneNumberViewError(error: String) {
        phoneNumberErrorTv.setTrText(error)
        // The phone error uses its own text view, shown here and hidden again only by
        // clearAllInputFieldsErrors.
        phoneNumberErrorTv.visibility = View.VISIBLE
    }

    override fun clearAllInputFieldsErrors() {
        // Clears the popups of the six text fields; the phone error is a separate view, hidden
        // below.
        for (editText in listOf(firstNameEt, lastNameEt, emailEt, userNameEt, passwordEt, confPasswordEt)) {
            editText.error = null
        }
        phoneNumberErrorTv.visibility = View.GONE
    }

    override fun showUIInputProblems(errors: List<ProfileEditorContract.View.InputErrorType>) {
        // Old errors are cleared first, so only the current list shows, and an empty list clears
        // every field. EMAIL_EMPTY and EMAIL_INVALID both write the email error, so whichever
        // comes later in the list wins.
        clearAllInputFieldsErrors()
        for (error in errors) {
            when (error) {
                ProfileEditorContract.View.InputErrorType.FIRST_NAME -> firstNameEt.error = "First name required"
                ProfileEditorContract.View.InputErrorType.LAST_NAME -> lastNameEt.error = "Last name required"
                ProfileEditorContract.View.InputErrorType.PHONE_NUM -> showPhoneNumberViewError("Invalid phone number")
                ProfileEditorContract.View.InputErrorType.EMAIL_EMPTY -> emailEt.error = "Email address required"
                ProfileEditorContract.View.InputErrorType.EMAIL_INVALID -> emailEt.error = "Invalid email address"
                ProfileEditorContract.View.InputErrorType.PASSWORD_EMPTY -> passwordEt.error = "Password required"
                // The message states a minimum of 5 characters; the presenter's check decides when
                // this type is raised.
                ProfileEditorContract.View.InputErrorType.PASSWORD_TOO_SHORT -> passwordEt.error = "Password must have at least 5 characters"
                ProfileEditorContract.View.InputErrorType.CONF_PASSWORD_EMPTY -> confPasswordEt.error = "Please confirm the password"
                ProfileEditorContract.View.InputErrorType.CONF_PASSWORD -> confPasswordEt.error = "Passwords do not match"
                ProfileEditorContract.View.InputErrorType.USERNAME -> userNameEt.error = "User name required"
            }
        }
    }

    override fun hideCreateUpdateEditButton(hide: Boolean) {
        // The inverse of showCreateUpdateButton.
        showCreateUpdateButton(!hide)
    }

    override fun showCreateUpdateButton(show: Boolean) {
        createUpdateButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showCancelButton(show: Boolean) {
        cancelButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showActivateProfileButton(show: Boolean) {
        activateButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showOptionsMenu(show: Boolean) {
        // invalidateOptionsMenu makes the activity call onPrepareOptionsMenu again, which reads
        // this flag.
        optionsMenuVisible = show
        activity?.invalidateOptionsMenu()
    }

    override fun showProfileInfo(show: Boolean) {
        infoLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showProfileActivationCodeView(show: Boolean) {
        activationCodeView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showDebugView(profile: Ws_Profile) {
        // Only the customer id is shown.
        debugTv.setTrText("custId: " + profile.custId)
        debugTv.visibility = View.VISIBLE
    }

    /**
     * Agreeing to the charges marks the profile; cancel leaves it unsaved.
     */
    override fun showAgreementDialog(profile: Ws_Profile, listener: UserAgreementDialogListener) {
        QuestionYesNoDlg(requireContext()).show(
            "Charges agreement", "I agree that the rides I book are charged to my forms of payment.",
            true, "Agree", "Cancel", object : QuestionYesNoDlg.Callback {
                override fun onOk() {
                    // The profile is changed in place before the listener sees it, so the caller's
                    // reference carries the flag too.
                    profile.isChargeAgree = true
                    listener.onOk(profile)
                }

                override fun onCancel() {
                    listener.onCancel()
                }
            })
    }

    override fun showProfileConfirmFieldsDialog(
        profile: Ws_Profile,
        listener: ProfileConfirmFieldsDialog.ProfileConfirmDialogListener
    ) {
        ProfileConfirmFieldsDialog(requireContext()).show(profile, listener)
    }

    override fun storeEhailProfile(ehailProfile: Ws_EhailProfile) {
        // Copied field by field into the view model's own EHailProfile type.
        viewModel.storeEhailProfile(
            EHailProfile(ehailProfile.custId, ehailProfile.ehailId, ehailProfile.phoneNumber, ehailProfile.status)
        )
    }

    /**
     * The host must be a PermissionActivity, or this cast throws.
     */
    override fun getPermissionActivity(): PermissionActivity = requireActivity() as PermissionActivity

    /**
     * The payment screen's card editor, as the main screen opens it; the profile is done.
     */
    override fun openAddCreditCardFragment() {
        val ip = AppState.getInitParameters(requireContext())
        // The account card mode is used only when both payment-form flags are off; either flag on
        // picks ADD_PAYRIX_CC_GATEWAY_MODE.
        val mode = if (!ip.isUsePayrixCcGateway && !ip.isUseReactPaymentForm) IFOPActivity.FOPActivityMode.ADD_CREDIT_CARD_FOR_ACCOUNT_MODE
            else IFOPActivity.FOPActivityMode.ADD_PAYRIX_CC_GATEWAY_MODE
        // The mode travels as its int value under FOPActivity2.MODE.
        ActivityUtils.startActivity(requireActivity(), FOPActivity2::class.java, Bundle().apply { putInt(FOPActivity2.MODE, mode.value) })
        // The profile activity closes right after the payment screen starts.
        finishProfileActivity()
    }

    override fun finishProfileActivity() {
        // Skipped when the fragment has no activity; profileActivity is reached only when one
        // exists.
        activity?.let { profileActivity.closeActivity() }
    }
}
