/*
 * Runs the customer profile screens: one frame, profile_frame, shows sign-in, registration,
 * editor, options and privacy-policy pages as fragments, and an injected presenter drives which
 * one opens by calling this activity's View methods. Google, Facebook and Apple sign-ins each end
 * in the same branch: if a signed-in profile exists (custId > 0), the provider is connected to it;
 * otherwise the user is signed in or a new profile is created, and the result reaches the
 * presenter through setProfile. The current profile in AppState is the shared state, and it is
 * read again at each step rather than cached. The toolbar back arrow and the system back button
 * both check it to decide which visible fragment may take the back press first. onCreate must
 * inject before super and bind views before anything else touches them.
 */
package com.sellarel.jlimomapprototype.activity.profile.v1

import android.app.Dialog
import android.content.Intent
import android.content.pm.PermissionInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import butterknife.BindView
import butterknife.ButterKnife

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient
import com.sellarel.jlimomapprototype.Config
import com.sellarel.jlimomapprototype.JLimoMapPrototype
import com.sellarel.jlimomapprototype.R
import com.sellarel.jlimomapprototype.activity.AbstractProgressActivity
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity
import com.sellarel.jlimomapprototype.activity.profile.v1.viewmodel.ProfileActivityViewModel
import com.sellarel.jlimomapprototype.appdata.AppState
import com.sellarel.jlimomapprototype.data.model.NetworkResult
import com.sellarel.jlimomapprototype.di.viewmodel.ViewModelFactory
import com.sellarel.jlimomapprototype.dialog.ActivateProfileDlg_v2
import com.sellarel.jlimomapprototype.dialog.MessageDialog
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg
import com.sellarel.jlimomapprototype.dialog.VerifyFacebookDlg2
import com.sellarel.jlimomapprototype.dialog.VerifyGoogleDlg2
import com.sellarel.jlimomapprototype.fragment.IBackButtonHandler
import com.sellarel.jlimomapprototype.fragment.profile.OptionsFragment
import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragment
import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.AccountWizardFragment
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.AppleConstants
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.LoginWizardFragment
import com.sellarel.jlimomapprototype.fragment.profile.mta.registration.RegistrationAccountFragment
import com.sellarel.jlimomapprototype.fragment.profile.mta.start.StartProfileFragment
import com.sellarel.jlimomapprototype.fragment.profile.privacypolicy.PrivacyPolicyFragment
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment
import com.sellarel.jlimomapprototype.utils.AnalyticUtils
import com.sellarel.jlimomapprototype.utils.Common
import com.sellarel.jlimomapprototype.utils.DeviceUtils
import com.sellarel.jlimomapprototype.utils.KeyboardUtils
import com.sellarel.jlimomapprototype.utils.Logger
import com.sellarel.jlimomapprototype.utils.ProfileUtils
import com.sellarel.jlimomapprototype.utils.SmsReceiver
import com.sellarel.jlimomapprototype.utils.StringUtils
import com.sellarel.jlimomapprototype.utils.database.DbProvider
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils
import com.sellarel.jlimomapprototype.view.ToolbarLayout
import com.sellarel.jlimomapprototype.view.TrTextView
import com.sellarel.ws.obj.EventType
import com.sellarel.ws.obj.OAuthProviderType
import com.sellarel.ws.obj.Ws_Base
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam
import com.sellarel.ws.obj.profile.Ws_Profile
import com.sellarel.ws.obj.profile.Ws_ProfileSignInFBResult
import com.sellarel.ws.obj.profile.Ws_ProfileSignInGoogleResult
import com.sellarel.ws.obj.profile.Ws_ProfileSignInOAuthResult

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.HashMap
import java.util.UUID

import javax.inject.Inject

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class ProfileActivity : AbstractProgressActivity(), IProfileActivity, HasSupportFragmentInjector, ProfileActivityContract.View {

    companion object {
        /**
         * Canonical class name, used as the prefix of the extra keys below and as the log tag.
         */
        val TAG = ProfileActivity::class.java.canonicalName

        /**
         * Boolean key read from the nested "ARGS" bundle of the launching intent, not from the
         * top-level extras, and passed to presenter.init.
         */
        @JvmField
        val CREATE_NEW_PROFILE = "$TAG.CREATE_NEW_PROFILE"
        /**
         * Boolean key read from the same "ARGS" bundle; when true, closeActivity sets RESULT_OK
         * before finishing so the caller knows the profile step finished.
         */
        @JvmField
        val CHECK_PROFILE_CALLER = "$TAG.CHECK_PROFILE_CALLER"

        /**
         * Request code that onActivityResult matches to route the Google sign-in result; any other
         * request code goes to the Facebook callback manager.
         */
        protected const val RC_SIGN_IN = 8888
        /**
         * Extra key that setSignInSignUpSuccess puts into the result intent as true when a
         * signed-in profile exists and the account flag from Config is set.
         */
        const val CUSTOMER_SIGN_IN_SUGN_UP = "CUSTOMER_SIGN_IN_SUGN_UP"
    }

    /**
     * Set by registerSmsReceiver and cleared by onPause or a successful activation; it guards both
     * the unregister call and a repeated registration.
     */
    private var isSmsReceiverCallbackSet = false
    val handler = Handler()
    /**
     * Dialog holding the Apple sign-in WebView; AppleWebViewClient dismisses it once the redirect
     * URL carries "success=".
     */
    private var appleDialog: Dialog? = null
    var appleAccessToken: String = ""
    /**
     * Full authorization URL built in handleAppleLogin and loaded into the WebView dialog.
     */
    private var appleAuthURLFull: String? = null

    /**
     * Null until ButterKnife.bind in onCreate; its Toolbar becomes the support action bar and
     * setActivityTitle writes the title through it.
     */
    @JvmField
    @BindView(R.id.primary_toolbar_layout)
    var toolbarLayout: ToolbarLayout? = null

    /**
     * Frame behind profile_frame, handed to the base class by getFragmentLayout; that getter uses
     * !!, so it may only run after binding.
     */
    @JvmField
    @BindView(R.id.profile_frame)
    var fragmentLayout: FrameLayout? = null

    /**
     * Progress overlay handed to AbstractProgressActivity through getProgressLayout; it must be
     * bound before showProgress/hideProgress run.
     */
    @JvmField
    @BindView(R.id.progress_layout)
    var progressLayout: RelativeLayout? = null
    /**
     * Text shown inside the progress overlay, returned by getProgressLayoutTV under the same
     * binding rule.
     */
    @JvmField
    @BindView(R.id.progress_textview)
    var progressLayoutTV: TrTextView? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created lazily on first access with the injected factory, so it must not be touched before
     * AndroidInjection.inject. The forgot-password lambdas given to the options and login-wizard
     * fragments call it, and the result returns through observeForgotPasswordResult.
     */
    private val profileActivityViewModel by viewModels<ProfileActivityViewModel> { viewModelFactory }

    /**
     * Injected presenter. onCreate calls it with ?., but setProfile uses !!, so a missing
     * injection fails only when a profile is delivered.
     */
    @JvmField
    @Inject
    var presenter: ProfileActivityContract.Presenter? = null

    /**
     * Returned by supportFragmentInjector so fragments added to this activity can inject
     * themselves.
     */
    @JvmField
    @Inject
    var dispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>? = null

    /**
     * Built in initSocialMediaCallbacks during onCreate; revokeGoogleAccess and
     * getMGoogleApiClient use !! and depend on that having run.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Facebook callback manager, created on first use by getCallbackManager and fed by
     * onActivityResult for every request code except RC_SIGN_IN.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Menu captured in onCreateOptionsMenu; showMenu does nothing until it is set.
     */
    private var menu: Menu? = null
    /**
     * Set by showOptions and cleared by the back-stack listener once the Options tag is gone.
     * While it is non-null, isOptionsFragmentRunning is true and social connect or disconnect
     * results update its switches.
     */
    private var profileOptionsFragment: Fragment? = null
    /**
     * Copied from CHECK_PROFILE_CALLER in onCreate; read only by closeActivity.
     */
    private var addPaymentCaller = false
    /**
     * Last code delivered by the SMS receiver, kept so the same code does not trigger activation
     * twice.
     */
    private var activationCode: String? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * Passes keyboard show/hide events to each visible ProfileFragment. Fragments of other types
     * and hidden pages are skipped.
     */
    private val keyboardVisibilityListener =
        KeyboardUtils.KeyboardVisibilityListener { isKeyboardVisible ->
            val fragmentList = supportFragmentManager.fragments
            for (fragment in fragmentList) {
                if (fragment != null && fragment.isVisible) {
                    if (fragment is ProfileFragment) {
                        fragment.setKeyboardVisible(isKeyboardVisible)
                    }
                }
            }
        }

    /**
     * Activates only when the code is non-null and differs from the previous one. For example,
     * receiving "1234" twice calls activateProfileWithCode once. A null code stores null, so a
     * later "1234" triggers again. No dialog is passed, so an activation error shows nothing here.
     */
    private val smsReceiverCallback =
        SmsReceiver.SmsReceiverCallback { code: String? ->
            if (code != null && (activationCode == null || activationCode != code)) {
                activateProfileWithCode(null, code)
            }
            activationCode = code
        }

    /**
     * Creates the manager once and returns the same instance afterward, so the registration in
     * initSocialMediaCallbacks and onActivityResult share it.
     */
    private fun getCallbackManager(): CallbackManager? {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        return callbackManager
    }

    /**
     * Each read begins a new transaction with animations on, so two reads give two separate
     * transactions, each needing its own commit.
     */
    private val fragmentTransaction: FragmentTransaction
        get() = getFragmentTransaction(false)

    /**
     * Chooses the page animations. Slide animations are used only when no profile is signed in
     * (custId not above 0) and skipAnimation is false. Signed-in users, or callers passing true,
     * get empty_animation on all four slots, so the page switch shows no motion.
     */
    private fun getFragmentTransaction(skipAnimation: Boolean): FragmentTransaction {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val isSignedIn =
            AppState.getCurrentProfile(this, false).custId > 0
        if (!isSignedIn && !skipAnimation) {
            ft.setCustomAnimations(
                R.anim.fragment_enter_from_right,
                R.anim.fragment_exit_to_left,
                R.anim.fragment_enter_from_left,
                R.anim.fragment_exit_to_right
            )
        } else {
            ft.setCustomAnimations(
                R.anim.empty_animation, R.anim.empty_animation,
                R.anim.empty_animation, R.anim.empty_animation
            )
        }
        return ft
    }

    /**
     * Drops the SMS receiver when leaving the foreground. An IllegalArgumentException from the
     * unregister is caught so onPause still reaches super. The flag is reset so the next
     * checkProfileActivation can register again.
     */
    override fun onPause() {
        if (isSmsReceiverCallbackSet) {
            try {
                SmsReceiver.unregisterReceiver(this)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

            isSmsReceiverCallbackSet = false
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dagger-Android injection has to come before super.onCreate so injected fields exist
        // before any fragment attaches and asks for its injector.
        AndroidInjection.inject(this)
        // The pages are built anew below, so the system restores none of them (after a
        // configuration change or process death): it could not give them their callbacks.
        super.onCreate(null)

        // The layout must be inflated before ButterKnife.bind, or every @BindView field stays null
        // and the !! getters below throw.
        setContentView(R.layout.activity_profile_v3)
        ButterKnife.bind(this)
        // The toolbar inside the bound ToolbarLayout serves as the action bar, so the bind on the
        // line above is a precondition.
        setSupportActionBar(
            toolbarLayout!!.findViewById<Toolbar>(R.id.general_toolbar)
        )
        // The system title is hidden (setActivityTitle writes through the ToolbarLayout instead)
        // and the back arrow starts visible; setBackToolbarButtonVisible changes it later.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(false)
            supportActionBar!!.setDisplayUseLogoEnabled(false)
            supportActionBar!!.setDisplayShowCustomEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        }

        val rlMain = findViewById<View>(R.id.profile_activity_root_rl)
        Common.fixTopBar(
            window,
            rlMain
        )
        title = ""
        // Runs after every back-stack change, including the pops issued by the open* methods
        // below.
        supportFragmentManager.addOnBackStackChangedListener {
            val fm = supportFragmentManager
            if (fm.findFragmentByTag(OptionsFragment.TAG) == null) { // the editor resumes again once Options is gone
                profileOptionsFragment = null
            }
            // The page shown again, past headless fragments such as Google sign-in's.
            val fr = fm.fragments.firstOrNull { it.isVisible }
            // Restarting the visible page by hand is limited to an empty back stack and a page
            // whose menu is visible, so pages still under another entry are not resumed.
            if (fm.backStackEntryCount == 0 && fr != null && fr.isMenuVisible) {
                fr.onResume()
            }
        }
        // The three launch flags live in a Bundle under "ARGS". Without that bundle all three stay
        // false, and the presenter gets (false, false).
        val args = intent.extras
        var openToCreateNewProfile = false
        var openToEditProfile = false
        if (args != null && args.containsKey("ARGS")) {
            val bundle = args.getBundle("ARGS")!!
            openToCreateNewProfile =
                bundle.getBoolean(CREATE_NEW_PROFILE, false)
            openToEditProfile =
                bundle.getBoolean("OPEN_TO_EDIT_PROFILE", false)
            addPaymentCaller =
                bundle.getBoolean(CHECK_PROFILE_CALLER, false)
        }
        // Registered here and removed in onDestroy; the listener looks up fragments at call time,
        // so it works for pages added later.
        KeyboardUtils.setKeyboardVisibilityListener(this, keyboardVisibilityListener)
        // Hands the two launch flags to the presenter; its callbacks come back through this
        // activity's View methods.
        presenter?.init(openToCreateNewProfile, openToEditProfile)
        initSocialMediaCallbacks()
        // Observed with the activity as lifecycle owner, so dialogs are shown only while the
        // activity is active.
        observeForgotPasswordResult()
    }

    /**
     * Shows the server message on success and the error text on failure, both under the "Forgot
     * Password" title. Any other NetworkResult subtype passes through without UI.
     */
    private fun observeForgotPasswordResult() {
        profileActivityViewModel.forgotPasswordResult.observe(this) {
            when (it) {
                is NetworkResult.Success -> {
                    val response = it.data
                    MessageDialog(this).show(
                        "Forgot Password",
                        response.serverMessage
                    )
                }
                is NetworkResult.Error -> {
                    val message = it.message
                    MessageDialog(this).show("Forgot Password", message)
                }
            }
        }
    }

    /**
     * Prepares the Google client and the Facebook callbacks. The Google ID token is requested only
     * when init parameters list GOOGLE under oauth; that token later drives singleSignIn and
     * connectSocial2Cust. Without that entry only the email is requested, and handleSignInResult
     * takes the older ID-based path.
     */
    private fun initSocialMediaCallbacks() {
        var gso: GoogleSignInOptions? = null
        if (AppState.getInitParameters(JLimoMapPrototype.getContext()).oauth != null && AppState.getInitParameters(
                JLimoMapPrototype.getContext()
            ).oauth.containsKey(OAuthProviderType.GOOGLE)
        ) {
            gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail().build()
        } else {
            gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .build()
        }
        // enableAutoManage connects and disconnects the client with this activity's lifecycle. A
        // connection failure is only logged, and revokeGoogleAccess later skips its work while the
        // client is not connected.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(
                this
            ) { Logger.print(TAG, "on google callback cannection failed") }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
        // Facebook login results are delivered here after onActivityResult passes them to the
        // callback manager. Success goes on to the Graph request, cancel resets the Options
        // switches, and error shows a generic dialog.
        LoginManager.getInstance().registerCallback(
            getCallbackManager(),
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    makeFacebookMeRequest(loginResult)
                }

                override fun onCancel() {
                    updateOptionProfileFragmentUI(false, null)
                }

                override fun onError(exception: FacebookException) {
                    MessageDialog(this@ProfileActivity).show("Error", "Something went wrong.")
                }
            })
    }

    /**
     * Hides the arrow by swapping in a white_rectangle drawable and disabling the home button, so
     * a tap on that area no longer reaches onOptionsItemSelected.
     */
    override fun setBackToolbarButtonVisible(isVisible: Boolean) {
        if (supportActionBar != null) {
            if (isVisible) {
                supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
                supportActionBar!!.setHomeButtonEnabled(true)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            } else {
                supportActionBar!!.setHomeAsUpIndicator(R.drawable.white_rectangle)
                supportActionBar!!.setHomeButtonEnabled(false)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            }
        }
    }

    /**
     * Registers only when the SMS permissions are granted. Otherwise the flag stays false and
     * codes must arrive another way.
     */
    private fun registerSmsReceiver() {
        if (SmsReceiver.isPermissionsGranted(this)) {
            SmsReceiver.registerReceiver(this, smsReceiverCallback)
            isSmsReceiverCallbackSet = true
        }
    }

    /**
     * Keeps the menu for showMenu; the menu is not inflated here, so super's result decides
     * whether it is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles only the toolbar back arrow (android.R.id.home), checking in order: editor while
     * signed out, signed in, login wizard, account wizard, any back-stack entry, then the start
     * page. The first matching case that returns ends the handling. All other items go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == android.R.id.home) {
            hideKeyboard()
            // Case 1: the editor is visible and no profile is signed in. One back-stack entry is
            // popped, and the arrow is reset from isRequireProfileForWork unless the login wizard
            // or account wizard is showing.
            if (supportFragmentManager.findFragmentByTag(ProfileEditorFragment.TAG) != null && supportFragmentManager.findFragmentByTag(
                    ProfileEditorFragment.TAG
                )!!.isVisible
            ) {
                if (AppState.getCurrentProfile(this, false) == null || AppState.getCurrentProfile(
                        this,
                        false
                    ).custId <= 0
                ) {
                    if (supportFragmentManager.findFragmentByTag(
                            LoginWizardFragment.TAG
                        ) != null && supportFragmentManager.findFragmentByTag(LoginWizardFragment.TAG)!!
                            .isVisible
                    ) {
                        supportFragmentManager.popBackStack()
                        return true
                    }
                    // When the account wizard is visible, the arrow is left as the wizard set it,
                    // and only the pop below runs.
                    if (supportFragmentManager.findFragmentByTag(
                            AccountWizardFragment.TAG
                        ) != null && supportFragmentManager.findFragmentByTag(
                            AccountWizardFragment.TAG
                        )!!.isVisible
                    ) {
                    } else {
                        setBackToolbarButtonVisible(!AppState.getInitParameters(this)
                            .isRequireProfileForWork)
                    }
                    supportFragmentManager.popBackStack()
                    return true
                }
            }
            // Case 2: any signed-in profile uses the system back logic, so fragment-specific
            // handling below applies only to signed-out users.
            if (AppState.getCurrentProfile(this, false) != null && AppState.getCurrentProfile(
                    this,
                    false
                ).custId > 0
            ) {
                onBackPressed()
                return true
            }
            // Cases 3 and 4: a visible login or account wizard gets the item first. If it
            // declines, the arrow is reset and checking goes on to the back-stack pop below.
            if (supportFragmentManager.findFragmentByTag(
                    LoginWizardFragment.TAG
                ) != null && supportFragmentManager.findFragmentByTag(LoginWizardFragment.TAG)!!
                    .isVisible
            ) {
                if (supportFragmentManager.findFragmentByTag(LoginWizardFragment.TAG)!!
                        .onOptionsItemSelected(item)
                ) {
                    return true
                }
                setBackToolbarButtonVisible(!AppState.getInitParameters(this)
                    .isRequireProfileForWork)
            }
            if (supportFragmentManager.findFragmentByTag(
                    AccountWizardFragment.TAG
                ) != null && supportFragmentManager.findFragmentByTag(AccountWizardFragment.TAG)!!
                    .isVisible
            ) {
                if (supportFragmentManager.findFragmentByTag(AccountWizardFragment.TAG)!!
                        .onOptionsItemSelected(item)
                ) {
                    return true
                }
                setBackToolbarButtonVisible(!AppState.getInitParameters(this)
                    .isRequireProfileForWork)
            }
            // Case 5: any remaining back-stack entry is popped instead of leaving the screen.
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
                return true
            }
            // Case 6: on the signed-out start page, a profile-required setup with no stored
            // profiles lets StartProfileFragment handle back and keeps the activity open. When
            // multiple profiles are disabled the list stays null, which counts as no stored
            // profiles. In every other case, control passes to onBackPressed.
            if (supportFragmentManager.findFragmentByTag(StartProfileFragment.TAG) != null && supportFragmentManager.findFragmentByTag(
                    StartProfileFragment.TAG
                )!!.isVisible
            ) {
                if (AppState.getCurrentProfile(this, false) == null || AppState.getCurrentProfile(
                        this,
                        false
                    ).custId <= 0
                ) {
                    var profiles: MutableList<Ws_Profile>? = null
                    if (AppState.getInitParameters(this).isEnableMultipleProfiles) {
                        profiles = DbProvider(this).allProfiles
                    }
                    if (AppState.getInitParameters(this).isRequireProfileForWork && (profiles == null || profiles.size == 0)) {
                        val fragment = supportFragmentManager.findFragmentByTag(
                            StartProfileFragment.TAG
                        ) as StartProfileFragment?
                        if (fragment != null) {
                            fragment.onBackButtonPressed()
                        }
                        return true
                    }
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing the disposables stops pending getInstance streams from committing fragment
     * transactions after the activity is destroyed.
     */
    override fun onDestroy() {
        KeyboardUtils.removeKeyboardVisibilityListener(this, keyboardVisibilityListener)
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Non-null only after ButterKnife.bind in onCreate; the base class must not call it earlier.
     */
    override fun getProgressLayout(): RelativeLayout {
        return progressLayout!!
    }

    override fun getProgressLayoutTV(): TrTextView {
        return progressLayoutTV!!
    }

    override fun getFragmentLayout(): FrameLayout {
        return fragmentLayout!!
    }

    @Deprecated(
        """This method has been deprecated in favor of using the
      {@link OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}.
      The OnBackPressedDispatcher controls how back button events are dispatched
      to one or more {@link OnBackPressedCallback} objects."""
    )
    /**
     * Handles the system back press in order: while signed out, any visible fragment may take it.
     * Next the Options page is popped, then a profile-required signed-out user is sent to the
     * launcher. After that the editor, registration and privacy-policy pages may take the press.
     * Last, super pops a page, or the activity finishes when there was none.
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (AppState.getCurrentProfile(this, false).custId <= 0) {
            val fragments = fm.fragments
            for (fragment in fragments) {
                if (fragment != null && fragment.isVisible) {
                    val isProfileFragment = fragment is ProfileFragment
                    if (isProfileFragment) {
                        (fragment as ProfileFragment).hideKeyboard()
                    }
                    // && binds tighter than ||. A fragment that is an IBackButtonHandler is asked
                    // first, and a ProfileFragment's onBackButtonPressed runs only if that handler
                    // returned false or is absent.
                    if (fragment is IBackButtonHandler && fragment.handleBackButton() || isProfileFragment && (fragment as ProfileFragment).onBackButtonPressed()
                    ) {
                        return
                    }
                }
            }
        }
        // The Options page sits on top of the editor (added, not replaced), so popping its entry
        // uncovers the page underneath.
        if (fm.findFragmentByTag(OptionsFragment.TAG) != null && fm.findFragmentByTag(
                OptionsFragment.TAG
            )!!.isVisible
        ) {
            fm.popBackStack()
            return
        }
        if (AppState.getInitParameters(this).isRequireProfileForWork && AppState.getCurrentProfile(
                this,
                false
            ).custId <= 0
        ) {
            // Sends the user to the home screen instead of uncovering pages that need a profile.
            // The method does not return here, so the checks below still run for the same press.
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
        }
        if (fm.findFragmentByTag(ProfileEditorFragment.TAG) != null && fm.findFragmentByTag(
                ProfileEditorFragment.TAG
            )!!.isVisible
        ) {
            val fragment = fm.findFragmentByTag(
                ProfileEditorFragment.TAG
            ) as IBackButtonHandler?
            if (fragment != null) {
                val handled = fragment.handleBackButton()
                if (handled) {
                    return
                }
            }
        }
        val fragment = fm.findFragmentByTag(
            RegistrationAccountFragment.TAG
        ) as RegistrationAccountFragment?
        if (fragment != null && fragment.isVisible) {
            val handled = fragment.onBackButtonPressed()
            if (handled) {
                return
            }
        }
        val ppFragment = fm.findFragmentByTag(
            PrivacyPolicyFragment.TAG
        ) as PrivacyPolicyFragment?
        if (ppFragment != null && ppFragment.isVisible) {
            val handled = ppFragment.onBackButtonPressed()
            if (handled) {
                return
            }
        }
        // The count is read before super.onBackPressed, which pops an entry; checking afterward
        // would not show whether a page was popped.
        val pagePopped = fm.backStackEntryCount > 0
        super.onBackPressed()
        if (!pagePopped) {
            finish()
        }
    }

    /**
     * Writes the title through the ToolbarLayout, because the action bar's own title is disabled
     * in onCreate.
     */
    override fun setActivityTitle(title: String) {
        if (toolbarLayout != null) {
            toolbarLayout!!.setActionBarTitle(title)
        }
    }

    /**
     * Shows or hides every item of the captured menu; before onCreateOptionsMenu has run, nothing
     * happens.
     */
    override fun showMenu(show: Boolean) {
        if (menu != null) {
            for (i in 0 until menu!!.size()) {
                val item = menu!!.getItem(i)
                item?.isVisible = show
            }
        }
    }

    /**
     * Adds the Options page over the current one, with a back-stack entry named
     * OptionsFragment.TAG, which the back-stack listener and onBackPressed look for. Its
     * forgot-password request goes to the view model, and the answer arrives through
     * observeForgotPasswordResult. If the factory returns null, nothing is added and the field
     * becomes null.
     */
    override fun showOptions() {
        val fragment = ProfileFragmentFactory.createOptionsFragment(
            { phoneNum: String, restoreType: Ws_ForgotPasswordParam.RestorType ->
                (profileActivityViewModel.forgotPassword(phoneNum, restoreType))
            })

        profileOptionsFragment = fragment
        if (fragment != null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.profile_frame,
                    fragment,
                    fragment.javaClass.simpleName
                )
                .addToBackStack(OptionsFragment.TAG)
                .commit()
        }
    }

    /**
     * RESULT_OK is set only for callers that passed CHECK_PROFILE_CALLER; other callers get the
     * default result.
     */
    override fun closeActivity() {
        if (addPaymentCaller) {
            val callerIntent = Intent()
            setResult(RESULT_OK, callerIntent)
        }
        finish()
    }

    /**
     * Replaces the current page with the login wizard and records a back-stack entry under the
     * wizard's tag. The commit is asynchronous, which openSignInWithPhoneNumberFragment takes into
     * account.
     */
    override fun startLogin() {
        val pair =
            ProfileFragmentFactory.createLoginWizardFragment(){ phoneNum: String, restoreType: Ws_ForgotPasswordParam.RestorType ->
                (profileActivityViewModel.forgotPassword(phoneNum, restoreType))
            }
        fragmentTransaction
            .replace(R.id.profile_frame, pair.fragment, pair.fragmentTag)
            .addToBackStack(pair.fragmentTag)
            .commit()
    }

    /**
     * Adds the account wizard on top of the current page instead of replacing it, so back uncovers
     * the earlier page.
     */
    override fun startAccountRegistrationLogic() {
        val pair = ProfileFragmentFactory.getAccountWizardFragment(
            ProfileFragmentFactory.AccountWizardFragmentType.ADD_PROFILE,
            null
        )
        fragmentTransaction
            .add(R.id.profile_frame, pair.fragment, pair.fragmentTag)
            .addToBackStack(pair.fragmentTag)
            .commit()
    }

    override fun startSignUp() {
        openCreateProfilePage()
    }

    override fun openCreateProfilePage() {
        openCreateProfilePage(null, null, null, null)
    }

    /**
     * Opens the editor in NEW_PROFILE state. The four prefill values are copied only when the
     * display name is non-empty, and then all of them are copied together.
     */
    override fun openCreateProfilePage(
        acctDispName: String?,
        acctVrfctCd: String?,
        email: String?,
        phoneNum: String?
    ) {
        val args = ProfileFragmentFactory.ProfileEditorFragmentArgs(ProfileEditorFragment.ProfileEditorState.NEW_PROFILE)
        if (!acctDispName.isNullOrEmpty()) {
            args.accountDisplayName = acctDispName
            args.accountVerificationCode = acctVrfctCd
            args.customerEmail = email
            args.customerPhoneNumber = phoneNum
        }
        val pair = ProfileFragmentFactory.getProfileEditorFragment(args)
        val fm = supportFragmentManager
        val accountWizardFragment = fm.findFragmentByTag(AccountWizardFragment.TAG)
        // When the account wizard is present, the editor is added over it with animation, then the
        // wizard is removed in a second transaction without animation. That removal has no
        // back-stack entry, so popping the editor's entry does not bring the wizard back.
        if (accountWizardFragment != null && accountWizardFragment.isAdded) {
            fragmentTransaction
                .add(R.id.profile_frame, pair.fragment, pair.fragmentTag)
                .addToBackStack(ProfileEditorFragment.TAG)
                .commit()
            getFragmentTransaction(true)
                .remove(accountWizardFragment)
                .commit()
        } else {
            fragmentTransaction
                .replace(R.id.profile_frame, pair.fragment, pair.fragmentTag)
                .addToBackStack(ProfileEditorFragment.TAG)
                .commit()
        }
    }

    /**
     * Activates the signed-in profile with a code. It returns at once if no profile is signed in
     * or it has no phone number. The phone is reduced to digits and '+', so "+1 (555) 010-2030"
     * becomes "+15550102030", and it is written back onto the profile before the request.
     */
    override fun activateProfileWithCode(dialog: ActivateProfileDlg_v2?, code: String) {
        val profile =
            AppState.getCurrentProfile(this, false)
        if (profile == null || profile.phoneNumber == null || profile.custId <= 0) {
            return
        }
        var phone = profile.phoneNumber
        phone = phone.replace("[^0-9+]".toRegex(), "")
        profile.phoneNumber = phone
        // On success the SMS receiver is dropped and the profile goes to setProfile. On error,
        // only an on-screen dialog is told, so the SMS path, which passes null, fails silently.
        ProfileUtils.activateProfile(this, profile, code, object : ProfileUtils.ActivateProfileCallback {
            override fun onSuccess() {
                ToastUtils.showNotification(
                    this@ProfileActivity,
                    "Profile has been activated",
                    Toast.LENGTH_SHORT
                )
                SmsReceiver.unregisterReceiver(this@ProfileActivity)
                isSmsReceiverCallbackSet = false
                dialog?.dismiss()
                setProfile(profile)
            }

            override fun onError(msg: String) {
                if (dialog != null && dialog.isOnScreen) {
                    dialog.activationFailed()
                }
            }
        })
    }

    /**
     * Asks the server about activation. An active profile gets a dialog; a newly sent code
     * registers the SMS receiver if needed and shows a toast. Any other result shows nothing.
     */
    private fun checkProfileActivationInt() {
        ProfileUtils.reqProfileActivation(
            this,
            AppState.getCurrentProfile(this, false),
            object : ProfileUtils.ReqProfileActivationCallback {
                override fun onSuccess(isActive: Boolean, activationCodeSent: Boolean) {
                    if (isActive) {
                        MessageDialog(this@ProfileActivity).show(
                            "Activation",
                            "Profile is activated"
                        )
                    } else if (activationCodeSent) {
                        if (!isSmsReceiverCallbackSet) {
                            registerSmsReceiver()
                        }
                        ToastUtils.showNotification(
                            this@ProfileActivity,
                            "New activation code has been sent.",
                            Toast.LENGTH_LONG
                        )
                    }
                }

                override fun onError(msg: String?, errorType: Ws_Base.ErrorType?) {
                    MessageDialog(this@ProfileActivity).show("Error", msg ?: "Unknown error")
                }
            })
    }

    /**
     * Asks for SMS permissions first, but continues the check whether they are granted or
     * rejected. After a rejection, registerSmsReceiver's own permission check keeps the receiver
     * off.
     */
    override fun checkProfileActivation() {
        if (!SmsReceiver.isPermissionsGranted(this)) {
            SmsReceiver.requestPermissions(this, object : SmsReceiver.RequestPermissionsCallback {
                override fun onPermissionsGranted() {
                    checkProfileActivationInt()
                }

                override fun onPermissionsRejected(permissionInfo: List<PermissionInfo>) {
                    checkProfileActivationInt()
                }
            })
        } else {
            checkProfileActivationInt()
        }
    }

    /**
     * Every successful sign-in, sign-up and activation path ends here. It uses !!, so it needs the
     * presenter to have been injected.
     */
    override fun setProfile(profile: Ws_Profile) {
        presenter!!.processProfile(profile)
    }

    /**
     * The result is RESULT_OK in both cases. The extra is added only for a signed-in profile when
     * the account flag from Config is set.
     */
    override fun setSignInSignUpSuccess() {
        val callerIntent = Intent()
        if (AppState.getCurrentProfile(this, false) != null && AppState.getCurrentProfile(this, false).custId > 0
            && Config.getIsAccountETGLogic()
        ) {
            callerIntent.putExtra(CUSTOMER_SIGN_IN_SUGN_UP, true)
        }
        setResult(RESULT_OK, callerIntent)
    }

    /**
     * The page is built on the computation scheduler and committed on the main thread, added
     * without animation or back-stack entry, so back does not remove it.
     */
    override fun openStartMTALoginView() {
        val disposable = StartProfileFragment.getInstance()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fragment: Fragment ->
                val ft = getFragmentTransaction(true)
                ft.add(R.id.profile_frame, fragment, StartProfileFragment.TAG).commit()
            }, { throwable: Throwable? ->
                Logger.print(
                    TAG,
                    "Can not create start profile fragment"
                )
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Clears the back stack, then adds the editor without a back-stack entry. Each popBackStack
     * call is queued and pops one entry, so a stack of 3 queues 3 pops, which run before the add.
     * Animation follows the signed-in rule of getFragmentTransaction.
     */
    override fun openEditProfileViewForMode(mode: ProfileEditorFragment.ProfileEditorState) {
        val disposable = ProfileEditorFragment.Companion.getInstance(mode)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fragment: Fragment ->
                val fm = supportFragmentManager
                val backStackCount = fm.backStackEntryCount
                for (i in 0 until backStackCount) {
                    fm.popBackStack()
                }
                val ft = getFragmentTransaction(false)
                ft.add(R.id.profile_frame, fragment, ProfileEditorFragment.TAG).commit()
            }, { throwable ->
                Logger.print(
                    TAG,
                    "Can not create profile edit fragment"
                )
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Uses the StartProfileFragment from the fragment.profile package, a different class from the
     * imported one used by openStartMTALoginView, and tags it with that class's TAG.
     */
    override fun openStartLoginView() {
        val disposable = com.sellarel.jlimomapprototype.fragment.profile.StartProfileFragment.getInstance()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fragment: Fragment ->
                val ft = getFragmentTransaction(true)
                ft.add(
                    R.id.profile_frame,
                    fragment,
                    com.sellarel.jlimomapprototype.fragment.profile.StartProfileFragment.TAG
                ).commit()
            }, { throwable ->
                Logger.print(
                    TAG,
                    "Can not create start profile fragment"
                )
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Clears the back stack like openEditProfileViewForMode, but adds the registration page
     * without animation.
     */
    override fun openRegisterAccountView(profile: Ws_Profile) {
        val disposable = RegistrationAccountFragment.getInstance()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fragment: Fragment ->
                val fm = supportFragmentManager
                val backStackCount = fm.backStackEntryCount
                for (i in 0 until backStackCount) {
                    fm.popBackStack()
                }
                val ft = getFragmentTransaction(true)
                ft.add(R.id.profile_frame, fragment, RegistrationAccountFragment.TAG)
                    .commit()
            }, { throwable ->
                Logger.print(
                    TAG,
                    "Can not create registration account fragment"
                )
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Clears the back stack and shows the privacy-policy page built from the given profile.
     * onBackPressed lets it handle back through its own onBackButtonPressed.
     */
    override fun showChargeAgreeView(profile: Ws_Profile) {
        val disposable = PrivacyPolicyFragment.getInstance(PrivacyPolicyFragment.PrivacyPolicyFragmentArgs(profile))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fragment: Fragment ->
                val fm = supportFragmentManager
                val backStackCount = fm.backStackEntryCount
                for (i in 0 until backStackCount) {
                    fm.popBackStack()
                }
                val ft = getFragmentTransaction(false)
                ft.add(R.id.profile_frame, fragment, PrivacyPolicyFragment.TAG).commit()
            }, { throwable -> Logger.print(TAG, "can not create privacy policy fragment") })
        compositeDisposable.add(disposable)
    }

    /**
     * Restarts the screen by relaunching the same intent without a transition. A false argument
     * does nothing.
     */
    override fun refreshActivity(isFullRefresh: Boolean) {
        if (isFullRefresh) {
            finish()
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
        }
    }

    /**
     * Dispatches by request code, and super then passes the result on to the hosted fragments. The
     * Google branch uses data!!, so it expects the sign-in intent to return data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // GOOGLE
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data!!)
            handleSignInResult(result)
        } else {
            // FACEBOOK
            getCallbackManager()!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing unless the Options page is open; media null means the switches are reset after
     * a cancel.
     */
    protected fun updateOptionProfileFragmentUI(
        isConnected: Boolean,
        media: OptionsFragment.SocialMedia?
    ) {
        if (profileOptionsFragment != null && profileOptionsFragment is OptionsFragment) {
            val optionsFragment = profileOptionsFragment as OptionsFragment
            optionsFragment.updateSocialSwitches(isConnected, media)
        }
    }

    /**
     * Requests id, email and names from the Graph "/me" endpoint. With a non-empty id, the choice
     * is connect or sign in (by whether a profile is signed in), and new OAuth or older ID-based
     * calls (by whether init parameters list FACEBOOK under oauth). A missing or empty id ends the
     * flow with no message.
     */
    private fun makeFacebookMeRequest(loginResult: LoginResult) {
        val parameters = Bundle()
        parameters.putString("fields", "id, email, first_name, last_name")
        val request = GraphRequest(
            loginResult.accessToken, "/me", parameters, HttpMethod.GET,
            GraphRequest.Callback { response: GraphResponse ->
                if (response.error != null) {
                    MessageDialog(this@ProfileActivity).show(
                        "Facebook Error",
                        "Unable to retrieve Information"
                    )
                } else {
                    try {
                        val obj = response.jsonObject
                        if (obj != null) {
                            val fbUserId = if (obj.has("id")) obj.getString("id") else null
                            val fbEmail = if (obj.has("email")) obj.getString("email") else null
                            val fbFirstName = if (obj.has("first_name")) obj.getString("first_name") else null
                            val fbLastName = if (obj.has("last_name")) obj.getString("last_name") else null
                            if (fbUserId != null && fbUserId != "") {
                                val isNewConnectedOAuthLogic =
                                    AppState.getInitParameters(this@ProfileActivity).oauth != null && AppState.getInitParameters(
                                        this@ProfileActivity
                                    ).oauth[OAuthProviderType.FACEBOOK] != null
                                if (doesCurrentProfileExist()) {
                                    if (isNewConnectedOAuthLogic) {
                                        // The new OAuth calls send the SDK's current access token,
                                        // not the Facebook user id.
                                        connectSocial2Cust(
                                            AccessToken.getCurrentAccessToken()!!.token,
                                            OAuthProviderType.FACEBOOK
                                        )
                                    } else {
                                        ConnectFB2Cust(fbUserId)
                                    }
                                } else {
                                    if (isNewConnectedOAuthLogic) {
                                        singleSignIn(
                                            fbEmail, AccessToken.getCurrentAccessToken()!!.token,
                                            OAuthProviderType.FACEBOOK
                                        )
                                    } else {
                                        signInFaceBook(fbUserId, fbEmail, fbFirstName, fbLastName)
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
        request.executeAsync()
    }

    /**
     * A profile counts as existing only when AppState returns one with custId above 0.
     */
    private fun doesCurrentProfileExist(): Boolean {
        val currentProfile = AppState.getCurrentProfile(this, false)
        return if (currentProfile == null || currentProfile.custId <= 0) false else true
    }

    /**
     * Links the Facebook id to the signed-in customer. On success only facebookUID is copied onto
     * a freshly read current profile, which is saved again, so other fields are kept.
     */
    private fun ConnectFB2Cust(fbUserID: String) {
        if (doesCurrentProfileExist()) {
            ProfileUtils.ConnectFB2Cust(
                this,
                DeviceUtils.getDeviceId(this),
                AppState.getCurrentProfile(this, false).custId,
                fbUserID,
                object : ProfileUtils.ConnectProfileCallback {
                    override fun onSuccess(resultProfile: Ws_Profile) {
                        val currentProfile =
                            AppState.getCurrentProfile(this@ProfileActivity, false)
                        currentProfile.facebookUID = resultProfile.facebookUID
                        AppState.setCurrentProfile(this@ProfileActivity, currentProfile)
                        updateOptionProfileFragmentUI(true, OptionsFragment.SocialMedia.Facebook)
                    }

                    override fun onError(msg: String) {
                        updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    }
                })
        }
    }

    /**
     * Signs in with the Facebook id. A null or empty error with resultCode OK and custId above 0
     * stores the profile, logs a sign-in event and calls setProfile.
     * NO_PROFILE_CONNECTED_TO_THIS_FACEBOOK opens VerifyFacebookDlg2 to create a profile, unless
     * the account flag from Config is set.
     */
    private fun signInFaceBook(
        fbUserID: String,
        fbEmail: String?,
        fbFirstName: String?,
        fbLastName: String?
    ) {
        ProfileUtils.ProfileSignInFacebook(
            this,
            DeviceUtils.getDeviceId(this),
            fbUserID,
            AppState.getCurrentProfile(this, false).custId,
            object : ProfileUtils.ProfileSignInFBCallback {
                override fun onSuccess(res: Ws_ProfileSignInFBResult) {
                    if (res.error == null || "" == res.error) {
                        if (res.resultCode != null) {
                            if (res.resultCode == Ws_ProfileSignInFBResult.ResultCode.OK) {
                                if (res.profile != null && res.profile.custId > 0) {
                                    AppState.setCurrentProfile(this@ProfileActivity, res.profile)
                                    val attrs = HashMap<String, Any?>()
                                    attrs[AnalyticUtils.SIGN_IN_TYPE] =
                                        AnalyticUtils.SignInUpTypes.FACEBOOK.typeName
                                    AnalyticUtils.logEvent(
                                        this@ProfileActivity,
                                        EventType.PROFILE_SIGN_IN,
                                        attrs
                                    )
                                    setProfile(res.profile)
                                } else {
                                    MessageDialog(this@ProfileActivity).show(
                                        "Sign In",
                                        "We couldn't find any profile attached to your Facebook account."
                                    )
                                }
                            } else if (res.resultCode == Ws_ProfileSignInFBResult.ResultCode.NO_PROFILE_CONNECTED_TO_THIS_FACEBOOK) {
                                hideProgress()
                                if (!Config.getIsAccountETGLogic()) {
                                    VerifyFacebookDlg2(
                                        this@ProfileActivity
                                    ).show(
                                        object : VerifyFacebookDlg2.Callback {
                                            override fun onOk(
                                                firstName: String?,
                                                lastName: String?,
                                                phoneNumber: String?,
                                                email: String?,
                                                isChargesAccepted: Boolean
                                            ) {
                                                // Passes the Facebook id along so the new profile is
                                                // linked to it when saved.
                                                saveFBProfileOnServer(
                                                    firstName,
                                                    lastName,
                                                    phoneNumber,
                                                    email,
                                                    fbUserID,
                                                    isChargesAccepted
                                                )
                                            }
                                        },
                                        fbFirstName,
                                        fbLastName,
                                        fbEmail
                                    )
                                } else {
                                    MessageDialog(this@ProfileActivity).show(
                                        "Sign In",
                                        "We couldn't find any profile attached to your Facebook account."
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onError(msg: String) {
                    MessageDialog(this@ProfileActivity).show(null, msg)
                }
            })
    }

    /**
     * Builds a new profile from the Facebook dialog's input. It returns without saving if a
     * profile is already signed in. The company id comes from Config when the profile has none,
     * and gratuity is fixed at 0.10.
     */
    fun saveFBProfileOnServer(
        first_name: String?,
        last_name: String?,
        phone_number: String?,
        email: String?,
        facebookUID: String?,
        isChargesAccepted: Boolean
    ) {
        val currentProfile = AppState.getCurrentProfile(this, false)
        if (currentProfile != null && currentProfile.custId > 0) {
            return
        }
        val profile: Ws_Profile =
            Ws_Profile(-1, null, email, phone_number, first_name, last_name)
        if (StringUtils.isNullOrEmpty(profile.compId) && Config.getCompanyId() != null) {
            profile.compId = Config.getCompanyId()
        }
        profile.facebookUID = facebookUID
        profile.defaultGratuityPct = 0.10
        profile.isChargeAgree = isChargesAccepted
        // With phone-number login enabled, the server is asked to check for an existing profile.
        // That can lead to the PHONE_NUMBER_ALREADY_EXIST_AND_ACTIVATED branch of
        // saveProfileInternal.
        if (AppState.getInitParameters(this).isEnablePhoneNumLogin) {
            profile.isCheckIfProfileAlreadyExist = true
        }
        saveProfileInternal(profile)
    }

    /**
     * On success, extracts email, account id and ID token, then follows the same
     * connect-or-sign-in and OAuth-or-older-ID choice as the Facebook path. On failure, it resets
     * the Options switches, shows an error and revokes Google access.
     */
    private fun handleSignInResult(result: GoogleSignInResult?) {
        if (result!!.isSuccess) {
            // Signed in successfully, show authenticated UI.
            val acct = result.signInAccount
            if (acct != null) {
                val googleEmail = if (acct.email!!.isNotEmpty()) acct.email else ""
                val googleUsrId = if (acct.id!!.isNotEmpty()) acct.id else ""
                val token = if (!StringUtils.isNullOrEmpty(acct.idToken)) acct.idToken else ""
                // A non-empty ID token is stored with DeviceUtils before any server call.
                if (!StringUtils.isNullOrEmpty(token)) {
                    DeviceUtils.setGoogleToken(this, token)
                }
                // Both email and account id must be non-empty, or the flow stops here without a
                // message.
                if (googleEmail != null && googleEmail.isNotEmpty() && googleUsrId != null && googleUsrId.isNotEmpty()) {
                    val isNewConnectedOAuthLogic =
                        AppState.getInitParameters(this).oauth != null && AppState.getInitParameters(
                            this
                        ).oauth[OAuthProviderType.GOOGLE] != null
                    if (doesCurrentProfileExist()) {
                        if (isNewConnectedOAuthLogic) {
                            connectSocial2Cust(
                                result.signInAccount!!.idToken, OAuthProviderType.GOOGLE
                            )
                        } else {
                            ConnectGoogle2Cust(googleUsrId)
                        }
                    } else {
                        if (isNewConnectedOAuthLogic) {
                            singleSignIn(googleEmail, token, OAuthProviderType.GOOGLE)
                        } else {
                            signInGoogle(googleEmail, googleUsrId)
                        }
                    }
                }
            }
        } else {
            updateOptionProfileFragmentUI(false, null)
            MessageDialog(this).show("Google Error", "Unable to successfully sign in")
            revokeGoogleAccess()
        }
    }

    /**
     * Signs in with the Google account id and shows progress first; failure paths hide it.
     * NO_PROFILE_CONNECTED_TO_THIS_GOOGLE opens VerifyGoogleDlg2, prefilled with the email, unless
     * the account flag from Config is set.
     */
    private fun signInGoogle(googleEmail: String?, googleUserID: String) {
        showProgress("Sign in")
        ProfileUtils.ProfileSignInGoogle(
            this,
            DeviceUtils.getDeviceId(this),
            googleUserID,
            AppState.getCurrentProfile(this, false).custId,
            object : ProfileUtils.ProfileSignInGoogleCallback {
                override fun onSuccess(res: Ws_ProfileSignInGoogleResult) {
                    if (res.error == null || "" == res.error) {
                        if (res.resultCode != null) {
                            if (res.resultCode == Ws_ProfileSignInGoogleResult.ResultCode.OK) {
                                if (res.profile != null && res.profile.custId > 0) {
                                    AppState.setCurrentProfile(this@ProfileActivity, res.profile)
                                    val attrs = HashMap<String, Any?>()
                                    attrs[AnalyticUtils.SIGN_IN_TYPE] =
                                        AnalyticUtils.SignInUpTypes.GOOGLE.typeName
                                    AnalyticUtils.logEvent(
                                        this@ProfileActivity,
                                        EventType.PROFILE_SIGN_IN,
                                        attrs
                                    )
                                    setProfile(res.profile)
                                } else {
                                    hideProgress()
                                    MessageDialog(this@ProfileActivity).show(
                                        "Sign In",
                                        "We couldn't find any profile attached to your Google account."
                                    )
                                }
                            } else if (res.resultCode == Ws_ProfileSignInGoogleResult.ResultCode.NO_PROFILE_CONNECTED_TO_THIS_GOOGLE) {
                                hideProgress()
                                if (!Config.getIsAccountETGLogic()) {
                                    VerifyGoogleDlg2(this@ProfileActivity).show(
                                        object : VerifyGoogleDlg2.Callback {
                                            override fun onOk(
                                                firstName: String?,
                                                lastName: String?,
                                                phoneNumber: String?,
                                                email: String?,
                                                isChargesAccepted: Boolean
                                            ) {
                                                // Passes the Google account id so the created
                                                // profile is linked to it.
                                                saveGoogleProfileOnServer(
                                                    firstName,
                                                    lastName,
                                                    phoneNumber,
                                                    email,
                                                    googleUserID,
                                                    isChargesAccepted
                                                )
                                            }
                                        },
                                        googleEmail
                                    )
                                } else {
                                    MessageDialog(this@ProfileActivity).show(
                                        "Sign In",
                                        "We couldn't find any profile attached to your Google account."
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onError(msg: String) {
                    hideProgress()
                    updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                    try {
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Signs in with a provider token; both the Google and Facebook new-OAuth paths come here. A
     * null or empty error and OK with custId above 0 stores the profile and calls setProfile.
     * NO_PROFILE_CONNECTED opens VerifyGoogleDlg2 to create a profile, which is saved with a null
     * googleUID.
     */
    fun singleSignIn(email: String?, token: String?, provider: OAuthProviderType?) {
        showProgress("Sign in")
        ProfileUtils.profileSingleSignIn(
            DeviceUtils.getDeviceId(this),
            token,
            AppState.getCurrentProfile(false).custId,
            provider,
            object : ProfileUtils.ProfileSingleSignInCallback {
                override fun onSuccess(result: Ws_ProfileSignInOAuthResult) {
                    if ((result.error == null || "" == result.error) && result.resultCode != null) {
                        if (result.resultCode == Ws_ProfileSignInOAuthResult.ResultCode.OK) {
                            if (result.profile != null && result.profile.custId > 0) {
                                AppState.setCurrentProfile(this@ProfileActivity, result.profile)
                                setProfile(result.profile)
                            } else {
                                hideProgress()
                                MessageDialog(this@ProfileActivity).show(
                                    "Sign In",
                                    "We couldn't find any profile attached to your Google account."
                                )
                            }
                        } else if (result.resultCode == Ws_ProfileSignInOAuthResult.ResultCode.NO_PROFILE_CONNECTED) {
                        hideProgress()
                        if (!Config.getIsAccountETGLogic()) {
                            VerifyGoogleDlg2(this@ProfileActivity).show(
                                object : VerifyGoogleDlg2.Callback {
                                    override fun onOk(
                                        firstName: String?,
                                        lastName: String?,
                                        phoneNumber: String?,
                                        email: String?,
                                        isChargesAccepted: Boolean
                                    ) {
                                        saveGoogleProfileOnServer(
                                            firstName,
                                            lastName,
                                            phoneNumber,
                                            email,
                                            null,
                                            isChargesAccepted
                                        )
                                    }
                                },
                                email
                            )
                        }
                        }
                    } else {
                        // A non-empty error or a null resultCode ends with the no-profile message.
                        hideProgress()
                        MessageDialog(this@ProfileActivity).show(
                            "Sign In",
                            "We couldn't find any profile attached to your Google account."
                        )
                    }
                }

                override fun onError(msg: String) {
                    hideProgress()
                    MessageDialog(this@ProfileActivity).show("Error", msg)
                }
            })
    }

    /**
     * Saves a new profile. masterProfileCustId takes the current custId, which the callers' early
     * return keeps at or below 0. On success the saved profile becomes current, a sign-up event is
     * logged (FACEBOOK when facebookUID is set, otherwise GOOGLE) and setProfile runs.
     */
    fun saveProfileInternal(profile: Ws_Profile) {
        profile.masterProfileCustId = AppState.getCurrentProfile(
            this,
            false
        ).custId
        ProfileUtils.saveProfile(this, profile, null,
            object : ProfileUtils.SaveProfileCallback {
                override fun onSuccess(profile: Ws_Profile, serverMessage: String?) {
                    AppState.getCurrentProfile(this@ProfileActivity, false)
                        .googleUID = profile.googleUID
                    AppState.setCurrentProfile(this@ProfileActivity, profile)
                    val attrs = HashMap<String, Any?>()
                    attrs[AnalyticUtils.SIGN_UP_TYPE] = (if (profile.facebookUID != null) AnalyticUtils.SignInUpTypes.FACEBOOK else AnalyticUtils.SignInUpTypes.GOOGLE).typeName
                    AnalyticUtils.logEvent(
                        this@ProfileActivity,
                        EventType.PROFILE_SIGN_UP,
                        attrs
                    )
                    setProfile(profile)
                }

                override fun onError(msg: String?, errorType: Ws_Base.ErrorType?) {
                    // The "New Profile" button (onYes) resends the same profile with the duplicate
                    // check off. "Sign In" (onNo) opens the phone-number login for the existing
                    // number.
                    if (errorType == Ws_Base.ErrorType.PHONE_NUMBER_ALREADY_EXIST_AND_ACTIVATED) {
                        QuestionYesNoDlg(this@ProfileActivity).show(
                            "Profile",
                            "Phone number already exists in the system. Do you want to sign in with this phone number?",
                            true,
                            "New Profile",
                            "Sign In",
                            object : QuestionYesNoDlg.Callback {
                                override fun onYes() {
                                    profile.isCheckIfProfileAlreadyExist = false
                                    saveProfileInternal(profile)
                                }

                                override fun onNo() {
                                    openSignInWithPhoneNumberFragment(profile.phoneNumber)
                                }
                            }
                        )
                    } else {
                        MessageDialog(this@ProfileActivity).show(
                            "Error", "Can not save profile on server. " + (msg
                                ?: "Unknown error")
                        )
                    }
                }
            })
    }

    /**
     * Same as saveFBProfileOnServer, but links the Google id. Gratuity comes from init parameters
     * as a percentage divided by 100, so 15 becomes 0.15.
     */
    fun saveGoogleProfileOnServer(
        first_name: String?,
        last_name: String?,
        phone_number: String?,
        email: String?,
        googleUID: String?,
        isChargesAccepted: Boolean
    ) {
        val currentProfile = AppState.getCurrentProfile(this, false)
        if (currentProfile != null && currentProfile.custId > 0) {
            return
        }
        val profile: Ws_Profile =
            Ws_Profile(-1, null, email, phone_number, first_name, last_name)
        if (StringUtils.isNullOrEmpty(profile.compId) && Config.getCompanyId() != null) {
            profile.compId = Config.getCompanyId()
        }
        profile.googleUID = googleUID
        profile.defaultGratuityPct =
            AppState.getInitParameters(this).custMobAppDefaultGratuity / 100f
        profile.isChargeAgree = isChargesAccepted
        if (AppState.getInitParameters(this).isEnablePhoneNumLogin) {
            profile.isCheckIfProfileAlreadyExist = true
        }
        saveProfileInternal(profile)
    }

    /**
     * Links the Google id to the signed-in customer and, on success, copies only googleUID onto a
     * freshly read current profile.
     */
    private fun ConnectGoogle2Cust(googleUserID: String) {
        if (doesCurrentProfileExist()) {
            ProfileUtils.ConnectGoogle2Cust(
                this,
                DeviceUtils.getDeviceId(this),
                AppState.getCurrentProfile(this, false).custId,
                googleUserID,
                object : ProfileUtils.ConnectProfileCallback {
                    override fun onSuccess(resultProfile: Ws_Profile) {
                        val currentProfile =
                            AppState.getCurrentProfile(this@ProfileActivity, false)
                        currentProfile.googleUID = resultProfile.googleUID
                        AppState.setCurrentProfile(this@ProfileActivity, currentProfile)
                        updateOptionProfileFragmentUI(true, OptionsFragment.SocialMedia.Google)
                    }

                    override fun onError(msg: String) {
                        updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    }
                })
        }
    }

    /**
     * Connects a provider by token. On success the provider is added to the current profile's
     * connectedOAuthProviders, and the Options switch is set: Facebook for FACEBOOK, Google for
     * any other provider.
     */
    internal fun connectSocial2Cust(token: String?, provider: OAuthProviderType?) {
        if (doesCurrentProfileExist()) {
            ProfileUtils.ConnectSocial2Cust(
                DeviceUtils.getDeviceId(this),
                AppState.getCurrentProfile(this, false).custId,
                token,
                provider,
                object : ProfileUtils.ConnectProfileCallback {
                    override fun onSuccess(resultProfile: Ws_Profile) {
                        val currentProfile =
                            AppState.getCurrentProfile(this@ProfileActivity, false)
                        currentProfile.connectedOAuthProviders.add(provider)
                        AppState.setCurrentProfile(this@ProfileActivity, currentProfile)
                        updateOptionProfileFragmentUI(true, if (provider == OAuthProviderType.FACEBOOK) OptionsFragment.SocialMedia.Facebook else OptionsFragment.SocialMedia.Google)
                    }

                    override fun onError(msg: String) {
                        updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    }
                })
        }
    }

    /**
     * Revokes only while the client is connected; the result callback is empty, so failures go
     * unnoticed.
     */
    private fun revokeGoogleAccess() {
        if (mGoogleApiClient!!.isConnected) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient!!)
                .setResultCallback { }
        }
    }

    /**
     * Uses !!, so the client must already exist from initSocialMediaCallbacks in onCreate.
     */
    override fun getMGoogleApiClient(): GoogleApiClient {
        return mGoogleApiClient!!
    }

    /**
     * Runs only for a signed-in profile with a non-empty facebookUID. On success the id is set to
     * "", which the same isNotEmpty check reads as disconnected.
     */
    override fun disconnectCustomerFromFacebook() {
        val profile =
            AppState.getCurrentProfile(this, false)
        if (profile != null && profile.custId > 0 && profile.facebookUID != null && profile.facebookUID.isNotEmpty()) {
            ProfileUtils.DisconnectFBFromCust(
                this,
                DeviceUtils.getDeviceId(this),
                profile.custId,
                profile.facebookUID,
                object : ProfileUtils.DisconnectProfileCallback {
                    override fun onSuccess(res: Ws_Base) {
                        if (AppState.getCurrentProfile(
                                this@ProfileActivity,
                                false
                            ) != null
                        ) {
                            val currentProfile =
                                AppState.getCurrentProfile(
                                    this@ProfileActivity,
                                    false
                                )
                            currentProfile.facebookUID = ""
                            AppState.setCurrentProfile(this@ProfileActivity, currentProfile)
                            updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Facebook)
                        }
                    }

                    override fun onError(msg: String) {
                        updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    }
                })
        }
    }

    /**
     * Google access is revoked on the device before the profile check, so it happens even when no
     * server call follows.
     */
    override fun disconnectCustomerFromGoogle() {
        revokeGoogleAccess()
        val profile =
            AppState.getCurrentProfile(this, false)
        if (profile != null && profile.custId > 0 && profile.googleUID != null && profile.googleUID.isNotEmpty()) {
            ProfileUtils.DisconnectGoogleFromCust(
                this,
                DeviceUtils.getDeviceId(this),
                profile.custId,
                profile.googleUID,
                object : ProfileUtils.DisconnectProfileCallback {
                    override fun onSuccess(res: Ws_Base) {
                        if (AppState.getCurrentProfile(
                                this@ProfileActivity,
                                false
                            ) != null
                        ) {
                            val currentProfile =
                                AppState.getCurrentProfile(
                                    this@ProfileActivity,
                                    false
                                )
                            currentProfile.googleUID = ""
                            AppState.setCurrentProfile(this@ProfileActivity, currentProfile)
                            updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Google)
                        }
                    }

                    override fun onError(msg: String) {
                        updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    }
                })
        }
    }

    /**
     * Removes the provider from the server, then from the stored profile. The Options switch is
     * updated even if the current profile has disappeared in the meantime.
     */
    override fun disconnectCustFromOAuth(provider: OAuthProviderType, token: String) {
        if (OAuthProviderType.GOOGLE == provider) {
            revokeGoogleAccess()
        }
        val profile =
            AppState.getCurrentProfile(this, false)
        if (profile != null && profile.custId > 0 && profile.connectedOAuthProviders != null && profile.connectedOAuthProviders
                .contains(provider)
        ) {
            ProfileUtils.disconnectOAuthFromCust(
                DeviceUtils.getDeviceId(this),
                token, profile.custId, provider, object : ProfileUtils.DisconnectProfileCallback {
                    override fun onSuccess(res: Ws_Base) {
                        if (AppState.getCurrentProfile(
                                this@ProfileActivity,
                                false
                            ) != null
                        ) {
                            val currentProfile =
                                AppState.getCurrentProfile(
                                    this@ProfileActivity,
                                    false
                                )
                            currentProfile.connectedOAuthProviders.remove(provider)
                            AppState.setCurrentProfile(this@ProfileActivity, currentProfile)
                        }
                        updateOptionProfileFragmentUI(
                            false,
                            if (provider == OAuthProviderType.FACEBOOK) OptionsFragment.SocialMedia.Facebook else OptionsFragment.SocialMedia.Google
                        )
                    }

                    override fun onError(msg: String) {
                        updateOptionProfileFragmentUI(false, OptionsFragment.SocialMedia.Error)
                        MessageDialog(this@ProfileActivity).show("Error", msg)
                    }
                })
        }
    }

    /**
     * True while the Options page added by showOptions is on the back stack.
     */
    override fun isOptionsFragmentRunning(): Boolean {
        return profileOptionsFragment != null
    }

    /**
     * Works only if some view holds focus, since its window token is needed to close the keyboard.
     */
    fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Sends a phone number to the login wizard, trying up to three times: an existing wizard, the
     * one created by startLogin after running pending transactions, and a retry posted to the main
     * looper. Exceptions at each step are swallowed, so the call never fails outward.
     */
    fun openSignInWithPhoneNumberFragment(phoneNumber: String?) {
        val loginWizardFragment = supportFragmentManager.findFragmentByTag(LoginWizardFragment.Companion.TAG)
        if (loginWizardFragment != null &&
            loginWizardFragment is LoginWizardFragment
        ) {
            loginWizardFragment.processPhoneNumberLogin(phoneNumber)
            return
        }
        startLogin()
        try {
            supportFragmentManager.executePendingTransactions()
        } catch (e: Throwable) {
        }
        val loginFragment = supportFragmentManager.findFragmentByTag(
            LoginWizardFragment.Companion.TAG
        )
        if (loginFragment != null && loginFragment is LoginWizardFragment) {
            try {
                loginFragment.processPhoneNumberLogin(phoneNumber)
                return
            } catch (e: Throwable) {
            }
        }
        // Retry once the pending fragment transaction has been applied
        Handler(Looper.getMainLooper()).post {
            val retryLoginFragment = supportFragmentManager.findFragmentByTag(
                LoginWizardFragment.Companion.TAG
            )
            if (retryLoginFragment != null && retryLoginFragment is LoginWizardFragment) {
                try {
                    retryLoginFragment.processPhoneNumberLogin(phoneNumber)
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Uses !!, so it needs injection to have run in onCreate.
     */
    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return dispatchingAndroidInjector!!
    }

    /**
     * Starts Apple sign-in with a fresh random state for each attempt. The code comes back as a
     * form post to the redirect URI, which AppleWebViewClient intercepts.
     */
    fun handleAppleLogin() {
        val state = UUID.randomUUID().toString()
        appleAuthURLFull = AppleConstants.AUTHURL +
            "?response_type=" + "code" +
            "&v=1.1.6" +
            "&response_mode=" + "form_post" +
            "&client_id=" + AppleConstants.CLIENT_ID +
            "&scope=" + AppleConstants.SCOPE +
            "&state=" + state +
            "&redirect_uri=" + AppleConstants.REDIRECT_URI
        setupAppleWebviewDialog(appleAuthURLFull!!)
    }

    /**
     * JavaScript is enabled for the sign-in page, and AppleWebViewClient catches the return URL. A
     * new dialog replaces appleDialog on each call.
     */
    private fun setupAppleWebviewDialog(url: String) {
        appleDialog = Dialog(this)
        val webView = WebView(this)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.webViewClient = AppleWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient() {}
        webView.loadUrl(url)
        appleDialog!!.setContentView(webView)
        appleDialog!!.show()
    }

    /**
     * Exchanges the stored Apple refresh token and client secret for a new ID token. Both are read
     * with !!, so they must have been saved earlier. OkHttp delivers the response on a background
     * thread, so the consumer runs off the main thread. A body without "id_token" only logs the
     * JSONException, and the consumer is not called.
     */
    fun verifyAppleRefreshToken(consumer: androidx.core.util.Consumer<String>) {
        val refreshToken = DeviceUtils.getAppleRefreshToken(this)
        val clientSecret = DeviceUtils.getAppleClientSecret(this)
        val client = OkHttpClient()
        val form = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("client_id", AppleConstants.CLIENT_ID)
            .add("client_secret", clientSecret!!)
            .add("refresh_token", refreshToken!!)
            .build()
        val request = Request.Builder()
            .url(AppleConstants.TOKENURL)
            .post(form)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Toasts need the main thread, which the OkHttp failure callback is not on.
                runOnUiThread {
                    Toast.makeText(
                        this@ProfileActivity,
                        "Refresh Token has expired or user revoked app credentials",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val jsonObject: JSONObject?
                try {
                    jsonObject = JSONObject(response.body()?.string() ?: "")
                    val idToken = jsonObject.getString("id_token")
                    consumer.accept(idToken)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }


    /**
     * Watches the Apple sign-in WebView for the return URL and turns it into a token request.
     */
    inner class AppleWebViewClient : WebViewClient() {

        /**
         * Newer overload, matching on AppleConstants.RETURN_URL; returning true keeps the WebView
         * from loading the return page itself.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            if (request.url.toString().startsWith(AppleConstants.RETURN_URL)) {
                handleUrl(request.url.toString())

                // Close the dialog after getting the authorization code
                if (request.url.toString().contains("success=")) {
                    appleDialog!!.dismiss()
                }
                return true
            }
            return false
        }

        /**
         * Older String overload, matching on AppleConstants.REDIRECT_URI instead, with the same
         * handling and dismissal.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith(AppleConstants.REDIRECT_URI)) {
                handleUrl(url)

                // Close the dialog after getting the authorization code
                if (url.contains("success=")) {
                    appleDialog!!.dismiss()
                }
                return true
            }
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Setting apple webview UI
            val visibleFrame = Rect()
            window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
            val webViewLayout = view.layoutParams
            // The visible display frame leaves out areas covered by system bars or the keyboard,
            // so the page fits the part of the screen that can be seen.
            webViewLayout.height = visibleFrame.height()
            view.layoutParams = webViewLayout
        }

        /**
         * Acts on the "success" query parameter. "true" stores the client secret and requests
         * tokens with the code. "false" logs the failure. Any other value, or no parameter, does
         * nothing.
         */
        private fun handleUrl(url: String) {
            val uri = Uri.parse(url)
            if ("true" == uri.getQueryParameter("success")) {
                val code = if (uri.getQueryParameter("code") != null) uri.getQueryParameter("code") else ""

                val clientSecret =
                    if (uri.getQueryParameter("clientSecret") != null) uri.getQueryParameter("clientSecret") else ""
                DeviceUtils.setAppleClientSecret(applicationContext, clientSecret)

                var appleEmail = ""
                // The email is read only when the URL text contains "email", and otherwise stays
                // empty.
                if (url.contains("email")) {
                    Timber.i("Apple user first name: ${uri.getQueryParameter("first_name")}")
                    Timber.i("Apple user last name: ${uri.getQueryParameter("last_name")}")
                    appleEmail =
                        if (uri.getQueryParameter("email") != null) uri.getQueryParameter("email")!! else ""
                    Timber.i("Apple user email: $appleEmail")
                }
                // get the access token
                requestForAccessToken(
                    code,
                    clientSecret,
                    appleEmail
                )
            } else if ("false" == uri.getQueryParameter("success")) {
                Timber.e("We couldn't get the auth code")
            }
        }

        /**
         * Sends the authorization code grant; a missing code or secret is sent as an empty string.
         * AppleAccessTokenCallback receives the response together with the activity and the email.
         */
        private fun requestForAccessToken(
            code: String?,
            secret: String?,
            email: String?
        ) {
            val client = OkHttpClient()
            val form = FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code?:"")
                .add("redirect_uri", AppleConstants.REDIRECT_URI)
                .add("client_id", AppleConstants.CLIENT_ID)
                .add("client_secret", secret?:"")
                .build()
            val request = Request.Builder()
                .url(AppleConstants.TOKENURL)
                .post(form)
                .build()
            client.newCall(request).enqueue(AppleAccessTokenCallback(this@ProfileActivity, email ?: ""))
        }
    }


    private fun setRequiredFragment(profile: Ws_Profile?, justSignedIn: Boolean) {
    }

    override fun getProgressBar(): ProgressBar? {
        return null
    }
}
