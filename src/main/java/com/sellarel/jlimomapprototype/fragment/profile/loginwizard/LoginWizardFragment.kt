/*
 * Hosts a login wizard that puts a phone-number or username login page into its child container,
 * adds social sign-in buttons below it, and routes Back and Up presses between child pages and the
 * host activity. Child pages call back through LoginFragmentCallback to switch to the username
 * page or open profile creation, and processPhoneNumberLogin swaps the username page for a
 * phone-number page. Child transactions requested while the fragment is detached, or after its
 * state has been saved, are queued in pendingTransactions and replayed in onStart and onResume.
 * Any exception thrown by such a transaction is swallowed.
 */
package com.sellarel.jlimomapprototype.fragment.profile.loginwizard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.sellarel.jlimomapprototype.R
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity
import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.font.RobotoTypefaceManager
import com.sellarel.jlimomapprototype.fragment.IBackButtonHandler
import com.sellarel.jlimomapprototype.fragment.profile.AbstractProfileFragment
import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.phonenumberlogin.PhoneNumberWizardLoginPage
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.usernamelogin.UsernameLoginWizardPage
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment
import com.sellarel.jlimomapprototype.utils.DisplayUtils
import com.sellarel.jlimomapprototype.view.TrButton
import com.sellarel.ws.obj.OAuthProviderType
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam

/**
 * requestForgotPassword is not called here; it is handed to each username login page built by
 * ProfileFragmentFactory.
 */
class LoginWizardFragment(private val requestForgotPassword: (String, Ws_ForgotPasswordParam.RestorType) -> Unit) :
    AbstractProfileFragment(), IBackButtonHandler, ILoginWizardFragment {
    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Queue of deferred child-fragment operations, drained by runPendingTransactionsIfAny. Each
     * queued lambda re-checks attachment when it finally runs, so an operation outliving the
     * fragment is silently dropped.
     */
    private val pendingTransactions = mutableListOf<() -> Unit>()
    /**
     * Runs action at once when the fragment is attached and its child manager has not saved state;
     * otherwise it wraps action and queues it for the next onStart or onResume.
     */
    private fun scheduleTransaction(tag: String, action: () -> Unit) {
        if (!isAdded) {
            pendingTransactions.add {
                try {
                    // By replay time the fragment may have been detached or be mid-removal;
                    // returning from the lambda skips the action instead of touching a dead
                    // FragmentManager.
                    if (!isAdded || isRemoving) return@add
                    action()
                } catch (_: Throwable) {
                }
            }
            return
        }
        // Committing after state is saved makes commit() throw IllegalStateException, so the
        // transaction waits until the fragment is started again.
        if (childFragmentManager.isStateSaved) {
            pendingTransactions.add {
                try {
                    if (!isAdded || isRemoving) return@add
                    action()
                } catch (_: Throwable) {
                }
            }
            return
        }

        // Failures are swallowed, so the caller gets no signal when a transaction does not happen.
        try {
            action()
        } catch (_: Throwable) {
        }
    }

    /**
     * The queue is copied and cleared before running. An action that queues more work adds to the
     * now-empty list, and that work waits for the next drain instead of changing the list being
     * iterated.
     */
    private fun runPendingTransactionsIfAny() {
        if (pendingTransactions.isNotEmpty()) {
            val toRun = ArrayList(pendingTransactions)
            pendingTransactions.clear()
            toRun.forEach { op ->
                try {
                    op()
                } catch (_: Throwable) { }
            }
        }
    }

    /**
     * Callback passed to child pages. Skipping the current method always leads to the username
     * page via nextLoginMethod.
     */
    private val loginFragmentCallback = object : LoginFragmentCallback {
        override fun skipCurrentLoginMethod() {
            nextLoginMethod()
        }

        // This requires the host activity to be a ProfileActivity; any other host makes the cast
        // throw.
        override fun openNewProfileFragment() {
            (activity as ProfileActivity).openCreateProfilePage()
        }
    }

    interface LoginFragmentCallback {
        fun skipCurrentLoginMethod()
        fun openNewProfileFragment()
    }

    /**
     * Created in onCreateView with this fragment as its view.
     */
    private var presenter: ILoginWizardFragmentPresenter? = null

    /**
     * Social buttons are created only when added to socialWrapper, so each stays null when its
     * provider is not shown.
     */
    private var appleButton: TrButton? = null
    private var facebookButton: TrButton? = null
    private var googleButton: TrButton? = null
    private var socialWrapper: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_login_wizard, container, false)
        setHasOptionsMenu(true)

        // The init parameters choose the first page. The tag lookup stops a second copy from being
        // added when the child manager has already restored one after recreation.
        if (AppState.getInitParameters(context).isEnablePhoneNumLogin) {
            if (childFragmentManager.findFragmentByTag(PhoneNumberWizardLoginPage.TAG) == null) {
                val phoneLoginFragment =
                    ProfileFragmentFactory.getPhoneNumberLoginFragment(
                        this, loginFragmentCallback
                    )
                // The first page is not added to the back stack, so it stays as the base page that
                // child back-stack pops return to.
                getFragmentTransaction().add(
                    R.id.fragment_login_wizard_container, phoneLoginFragment,
                    phoneLoginFragment.getFragmentTag()
                ).commit()
            }
        } else {
            // The phone tag is checked too, so a restored phone page (added via
            // processPhoneNumberLogin) does not get a username page stacked beneath it.
            if (childFragmentManager.findFragmentByTag(UsernameLoginWizardPage.TAG) == null && childFragmentManager.findFragmentByTag(
                    PhoneNumberWizardLoginPage.TAG
                ) == null
            ) {
                val usernameLoginFragment: AbstractWizardPage =
                    ProfileFragmentFactory.getUsernameLoginFragment(
                        this, loginFragmentCallback, requestForgotPassword
                    )
                getFragmentTransaction().add(
                    R.id.fragment_login_wizard_container, usernameLoginFragment,
                    usernameLoginFragment.getFragmentTag()
                ).commit()
            }
        }
        // Buttons go in as Facebook (only if enabled and a context exists), then Google (always),
        // then Apple (only if the OAuth map has an APPLE entry).
        socialWrapper = rootView.findViewById<LinearLayout>(R.id.social_media_wrapper)
        if (context != null && AppState.getInitParameters(context).isMobileShowFacebookLogin) {
            socialWrapper?.addView(addFacebookActionButton("LOG IN", onClickListener))
        }
        socialWrapper?.addView(addGoogleActionButton("LOG IN", onClickListener))
        // getOauth() is null-checked before containsKey, because the map itself may be absent.
        if (AppState.getInitParameters(context).getOauth() != null && AppState.getInitParameters(context)
                .getOauth()
                .containsKey(OAuthProviderType.APPLE)
        ) {
            socialWrapper?.addView(addAppleActionButton(onClickListener))
        }
        presenter = LoginWizardFragmentPresenter(this)

        // Shows the toolbar back arrow, since handleBackButton can always leave this screen.
        if (activity != null && activity is IProfileActivity) {
            (activity as IProfileActivity).setBackToolbarButtonVisible(true)
        }
        return rootView
    }

    /**
     * Returns true when the press was consumed. A visible profile editor is closed first;
     * otherwise the first visible child page pops the child back stack, or the login screen is
     * left when that stack is empty. It returns false only without an activity, or when several
     * children exist and none is visible.
     */
    override fun handleBackButton(): Boolean {
        if (activity != null) {
            if (requireActivity().supportFragmentManager.findFragmentByTag(
                    ProfileEditorFragment.TAG
                ) != null && requireActivity().supportFragmentManager.findFragmentByTag(
                    ProfileEditorFragment.TAG
                )!!.isVisible
            ) {
                requireActivity().supportFragmentManager.popBackStack()
                return true
            }
            // Only the first visible child found in this list decides the outcome.
            val fragments: List<Fragment> = childFragmentManager.fragments
            if (fragments.size > 1) {
                var iCurrent = 0
                while (iCurrent < fragments.size) {
                    val currentFragment = fragments[iCurrent]
                    if (currentFragment != null && currentFragment.isVisible) {
                        // popBackStackImmediate returns false when the child back stack is empty,
                        // meaning the base page is showing. The arrow stays visible afterward only
                        // if the app does not require a profile.
                        if (!childFragmentManager.popBackStackImmediate()) {
                            (activity as IProfileActivity?)!!.setBackToolbarButtonVisible(!AppState.getInitParameters(activity).isRequireProfileForWork)
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                        return true
                    }
                    iCurrent++
                }
            } else { // only one child page left - leave the login screen
                // This branch also runs with zero child pages. It reports true even when the host
                // is not an IProfileActivity and nothing is popped.
                if (activity != null) {
                    if (activity is IProfileActivity) {
                        (activity as IProfileActivity?)!!.setBackToolbarButtonVisible(!AppState.getInitParameters(activity).isRequireProfileForWork)
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Always returns false, leaving the press to other handlers.
     */
    override fun onBackButtonPressed(): Boolean {
        return false
    }

    override fun openCreateProfilePage() {
    }

    /**
     * GONE also frees the wrapper's layout space, unlike INVISIBLE.
     */
    override fun hideSocialMediaIcons() {
        socialWrapper?.visibility = View.GONE
    }

    override fun showSocialMediaIcons() {
        socialWrapper?.visibility = View.VISIBLE
    }

    override fun hideKeyboard() {
    }

    override fun setKeyboardVisible(keyboardVisible: Boolean) {
    }

    /**
     * The queue is drained in both onStart and onResume; whichever runs first empties it, and the
     * other finds nothing to do.
     */
    override fun onResume() {
        super.onResume()

        setTitle("Login")
        runPendingTransactionsIfAny()
    }

    override fun onStart() {
        super.onStart()
        runPendingTransactionsIfAny()
    }

    /**
     * The username page is removed, then the number is either forwarded to an already visible
     * phone page or a new phone page is added. Both operations go through scheduleTransaction and
     * run in the order they were queued.
     */
    fun processPhoneNumberLogin(phoneNumber: String?) {
        val usernameFragment =
            childFragmentManager.findFragmentByTag(UsernameLoginWizardPage.TAG)
        if (usernameFragment != null && usernameFragment is UsernameLoginWizardPage) {
            scheduleTransaction("remove-username") {
                childFragmentManager.beginTransaction().remove(usernameFragment).commit()
            }
        }
        val phoneNumberLoginFragment =
            childFragmentManager.findFragmentByTag(PhoneNumberWizardLoginPage.TAG)
        if (phoneNumberLoginFragment != null && phoneNumberLoginFragment is PhoneNumberWizardLoginPage && phoneNumberLoginFragment.isVisible) {
            phoneNumberLoginFragment.processPhoneNumber(phoneNumber)
        } else {
            val newFragment = PhoneNumberWizardLoginPage.getInstance(phoneNumber)
            // The skip button is hidden on this page, so skipping cannot switch back to the
            // username page.
            newFragment.showSkipOptionsButton(false)
            // Added to the back stack under its tag, so Back or Up pops this page and returns to
            // the one beneath it.
            scheduleTransaction("add-phone-fragment") {
                getFragmentTransaction()
                    .add(
                        R.id.fragment_login_wizard_container, newFragment, PhoneNumberWizardLoginPage.TAG
                    )
                    .addToBackStack(PhoneNumberWizardLoginPage.TAG)
                    .commit()
            }
        }
    }

    /**
     * If no username page exists, it replaces the container's contents with one and records the
     * replace on the back stack, so popping restores the previous page. Always returns true.
     */
    private fun nextLoginMethod(): Boolean {
            if (childFragmentManager.findFragmentByTag(
                    UsernameLoginWizardPage.TAG
                ) == null
            ) {
                val usernameLoginFragment: AbstractWizardPage =
                    ProfileFragmentFactory.getUsernameLoginFragment(
                        this,
                        loginFragmentCallback,
                        requestForgotPassword
                    )
                    scheduleTransaction("replace-username") {
                        getFragmentTransaction().replace(
                            R.id.fragment_login_wizard_container, usernameLoginFragment, usernameLoginFragment.getFragmentTag()
                        ).addToBackStack(UsernameLoginWizardPage.TAG).commit()
                    }
            }
            return true

    }

    /**
     * The first two animations play on forward add or replace, and the last two play when a
     * back-stack entry is popped.
     */
    private fun getFragmentTransaction(): FragmentTransaction {
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_left,
            R.anim.fragment_enter_from_left, R.anim.fragment_exit_to_right
        )
        return transaction
    }

    /**
     * Up pops the child back stack only when it has entries. Otherwise it returns false so the
     * activity can handle Up itself. The pop here is asynchronous, unlike the immediate pop in
     * handleBackButton.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (this.childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                return true
            }
        }
        return false
    }

    /**
     * Dispatches on the clicked view's tag string. Facebook login asks for the public_profile and
     * email read permissions.
     */
    private val onClickListener = View.OnClickListener {
        if (FACEBOOK_BUTTON_TAG == it.tag) {
            LoginManager.getInstance()
                .logInWithReadPermissions(
                    activity,
                    listOf("public_profile", "email")
                )
            return@OnClickListener
        }
        if (GOOGLE_BUTTON_TAG == it.tag) {
            val signInIntent: Intent =
                Auth.GoogleSignInApi.getSignInIntent((activity as IProfileActivity).mGoogleApiClient)
            // The intent is started from the activity, so its result is delivered to the
            // activity's onActivityResult with RC_SIGN_IN, not to this fragment.
            requireActivity().startActivityForResult(signInIntent, RC_SIGN_IN)
        } else if (APPLE_BUTTON_TAG == it.tag) {
            (activity as ProfileActivity).handleAppleLogin()
        }
    }

    /**
     * The button is 50 dp high after DisplayUtils.dp2pixel, truncated by toInt(), with 10 dp
     * margins at left, right and bottom and none on top.
     */
    private fun addFacebookActionButton(
        msg: String,
        listener: View.OnClickListener?
    ): TrButton? {
        facebookButton = TrButton(context)
        facebookButton!!.tag = FACEBOOK_BUTTON_TAG
        facebookButton!!.setOnClickListener(listener)
        val llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2pixel(
                context, 50f
            ).toInt()
        )
        val marginPx: Int = DisplayUtils.dp2pixel(context, 10f).toInt()
        llParam.setMargins(marginPx, 0, marginPx, marginPx)
        facebookButton!!.layoutParams = llParam
        val typeFace = RobotoTypefaceManager.obtainTypeface(context, 6)
        facebookButton!!.setTrText(msg)
        (facebookButton!!.layoutParams as LinearLayout.LayoutParams).weight = 1f
        facebookButton!!.isAllCaps = false
        facebookButton!!.setTextAppearance(context, R.style.ButtonStyle_ActionButton_Text)
        // The typeface is set after setTextAppearance, so it takes precedence over any typeface
        // coming from that style.
        facebookButton!!.typeface = typeFace
        facebookButton!!.setBackgroundResource(R.drawable.selector_button_background_facebook)
        val drawableFb = resources.getDrawable(R.drawable.facebook_icon)
        // setCompoundDrawables draws with the bounds already set on the drawable, so the icon
        // appears at a fixed 85 by 85 pixels on any density.
        drawableFb.setBounds(0, 0, 85, 85)
        facebookButton!!.setCompoundDrawables(drawableFb, null, null, null)

        return facebookButton
    }

    /**
     * Uses the same sizing and margins as the Facebook button, but with a 90-pixel icon and the
     * Google background selector.
     */
    private fun addGoogleActionButton(
        msg: String,
        listener: View.OnClickListener?
    ): TrButton? {
        googleButton = TrButton(context)
        googleButton!!.tag = GOOGLE_BUTTON_TAG
        googleButton!!.setOnClickListener(listener)
        val llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2pixel(
                context, 50f
            ).toInt()
        )
        val marginPx: Int = DisplayUtils.dp2pixel(context, 10f).toInt()
        llParam.setMargins(marginPx, 0, marginPx, marginPx)
        googleButton!!.layoutParams = llParam
        val typeFace = RobotoTypefaceManager.obtainTypeface(context, 6)
        (googleButton!!.layoutParams as LinearLayout.LayoutParams).weight = 1f
        googleButton!!.setTrText(msg)
        googleButton!!.isAllCaps = false
        googleButton!!.setTextAppearance(context, R.style.ButtonStyle_ActionButton_Text)
        googleButton!!.typeface = typeFace
        googleButton!!.setBackgroundResource(R.drawable.selector_button_background_google)
        val drawableGoogle = resources.getDrawable(R.drawable.btn_google_light_normal)
        drawableGoogle.setBounds(0, 0, 90, 90)
        googleButton!!.setCompoundDrawables(drawableGoogle, null, null, null)

        return googleButton
    }

    /**
     * Uses the same layout as the other buttons, but its text is fixed to "LOG IN" and it returns
     * a non-null button.
     */
    private fun addAppleActionButton(listener: View.OnClickListener): TrButton {
        appleButton = TrButton(context)
        appleButton!!.tag = APPLE_BUTTON_TAG
        appleButton!!.setOnClickListener(listener)
        val llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2pixel(
                context, 50f
            ).toInt()
        )
        val marginPx: Int = DisplayUtils.dp2pixel(context, 10f).toInt()
        llParam.setMargins(marginPx, 0, marginPx, marginPx)
        appleButton!!.layoutParams = llParam
        val typeFace = RobotoTypefaceManager.obtainTypeface(context, 6)
        (appleButton!!.layoutParams as LinearLayout.LayoutParams).weight = 1f
        appleButton!!.setTrText("LOG IN")
        appleButton!!.typeface = typeFace
        appleButton!!.setTextAppearance(context, R.style.ButtonStyle_ActionButton_Text)
        val drawableApple = resources.getDrawable(R.drawable.apple_icon)
        drawableApple.setBounds(0, 0, 90, 90)
        appleButton!!.setBackgroundResource(R.drawable.selector_button_background_apple)
        appleButton!!.setCompoundDrawables(drawableApple, null, null, null)

        return appleButton!!
    }

    companion object {
        /**
         * The canonical class name serves as this fragment's manager tag, returned by
         * getFragmentTag.
         */
        val TAG: String = LoginWizardFragment::class.java.canonicalName

        /**
         * These tags are set on the buttons and compared with equals in onClickListener, so each
         * builder must use the tag its branch checks.
         */
        private const val APPLE_BUTTON_TAG = "APPLE-BUTTON-TAG"
        private const val GOOGLE_BUTTON_TAG = "GOOGLE-BUTTON-TAG"
        private const val FACEBOOK_BUTTON_TAG = "FACEBOOK-BUTTON-TAG"
        /**
         * Request code for the Google sign-in intent; the activity's result handler must match
         * this value to recognise the response.
         */
        protected const val RC_SIGN_IN: Int = 8888
    }
}
