/*
 * Runs the main booking screen. It shows a reservation map fragment or a shuttle fragment, chosen
 * by a view-model flag, and owns the current Reservation that fragments read and replace through
 * the IReservationActivity methods. Toolbar, drawer and back events go to whichever fragment is
 * visible. Profile, job list, payment, summary and web autocomplete screens are launched with
 * request codes, and onActivityResult turns their results into a new, loaded or cloned
 * reservation, or into payment callbacks. Counted helpers dim the UI through an overlay view and
 * show a progress bar during async work, and a static instance is published between onResume and
 * onPause.
 */
package com.sellarel.jlimomapprototype.activity.reservation;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.sellarel.api.redis.entity.CachedCallerId;
import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.DebugActivity;
import com.sellarel.jlimomapprototype.activity.FOPActivity2;
import com.sellarel.jlimomapprototype.activity.FeedbackActivity;
import com.sellarel.jlimomapprototype.activity.IFOPActivity;
import com.sellarel.jlimomapprototype.activity.IFragmentContainerActivity;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.activity.SettingsActivity;
import com.sellarel.jlimomapprototype.activity.WebViewActivity;
import com.sellarel.jlimomapprototype.activity.autocompleteweb.AutocompleteWebActivity;
import com.sellarel.jlimomapprototype.activity.joblist.JobListActivity;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.adapter.MenuOption;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.data.remote.SellarelApiService;
import com.sellarel.jlimomapprototype.dialog.CheckCompanyAccountDlg;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.dialog.MessageOkDialog;
import com.sellarel.jlimomapprototype.dialog.QuestionDlg;
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg;
import com.sellarel.jlimomapprototype.dialog.StringListDlg;
import com.sellarel.jlimomapprototype.fragment.AppFragmentFactory;
import com.sellarel.jlimomapprototype.fragment.BackButtonEventHandler;
import com.sellarel.jlimomapprototype.fragment.CCEditorFragment;
import com.sellarel.jlimomapprototype.fragment.ShuttleFragment;
import com.sellarel.jlimomapprototype.fragment.misccharge.MiscChargeOptionsFragment;
import com.sellarel.jlimomapprototype.fragment.navigationdrawer.NavigationDrawerFragment;
import com.sellarel.jlimomapprototype.fragment.payrixgateway.model.CCAmtVerify;
import com.sellarel.jlimomapprototype.fragment.payrixgateway.model.PayricAdditionalSecurityObj;
import com.sellarel.jlimomapprototype.fragment.reservation.ReservationMapFragment;
import com.sellarel.jlimomapprototype.fragment.reservationsummary.ReservationSummaryFragment;
import com.sellarel.jlimomapprototype.utils.ActivityUtils;
import com.sellarel.jlimomapprototype.utils.AnalyticUtils;
import com.sellarel.jlimomapprototype.utils.Common;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.MsgUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.ValidationUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.utils.notifications.IJLimoNotificationManager;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;
import com.sellarel.ws.obj.EventType;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Implements many callback interfaces so fragments, dialogs and the presenter can all call back
 * into one screen. The state they share is mReservation, the fragment references, the stored menu,
 * the payment callback, and the two counters that track blocking and progress.
 */
public class ReservationActivity
        extends PermissionActivity
        implements ReservationActivityContract.View, HasSupportFragmentInjector,
        NavigationDrawerFragment.NavigationDrawerCallbacks, IReservationActivity, MiscChargeOptionsFragment.MiscChargeOptionCallback, IFragmentContainerActivity, IProgressActivity2, ICustomReservationActivity, ReservationMapFragment.ReservationFragmentNewUICallback, CCEditorFragment.CCEditorFragmentCallback {

    /**
     * Request codes passed to ActivityUtils.startActivity and matched in onActivityResult. Each
     * launched screen needs a distinct value, or its result would land in another branch of the
     * switch there.
     */
    private static final int RESERVATION_SUMMARY_ACTIVITY = 999;
    /**
     * Labels inserted into the no-telephony message built by callPhoneNumber, so the text reads
     * for example "Call Driver" followed by "Driver phone number is …".
     */
    private static final String DISPATCHER_STRING = "Dispatcher";
    private static final String DRIVER_STRING = "Driver";
    private static final int PAYMENT_OPTIONS_ACTIVITY = 2;
    public static final int JOB_LIST_ACTIVITY = 4;
    public static final int AUTOCOMPLETE_WEB_ACTIVITY = 6;
    private static final int PROFILE_ACTIVITY = 5;
    /**
     * Item texts of the call chooser list. callOrTextDrvrOrDispCallback compares the chosen string
     * against these same constants, so the shown text is also the dispatch key; changing one text
     * changes both.
     */
    public static final String TEXT_DRIVER = "Text Driver";
    public static final String CALL_DRIVER = "Call Driver";
    public static final String CALL_DISPATCHER = "Call Dispatcher";
    /**
     * Extra key sent to FOPActivity2 and read back from its result intent. The value is handed to
     * the payment callback to say whether the car request should continue after the account step.
     */
    public static final String CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION = "CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION";

    /**
     * Toolbar call behaviour derived by getCallOptions from three init-parameter flags. Both
     * setUpCallDispatcherButton and onOptionsItemSelected switch on it, so a new constant needs a
     * case in each.
     */
    public enum CallOptionsEnum {
        CALL_AND_TEXT_DRIVER_AND_CALL_DISPATCHER, CALL_DRIVER_AND_DISPATCHER, CALL_DRIVER_ONLY, CALL_DISPATCHER_ONLY, CALL_AND_TEXT_DRIVER_ONLY, NONE
    }

    public static final String TAG = ReservationActivity.class.getCanonicalName();
    private static final String ACTION_MAPS_NPE = "ACTION_MAPS_NPE";
    public static final String ACTION = ReservationActivity.class.getCanonicalName() + ".Action";
    /**
     * Key under which a launching intent's nested "ARGS" bundle carries a job id.
     * getReservationToCreateFragment reads it to open a stored job instead of a new one.
     */
    public static final String JOB_ID = ReservationActivity.class.getCanonicalName() + ".JobId";
    /**
     * True from onResume to onPause, set and cleared together with instance.
     */
    public static boolean isStarted = false;

    /**
     * Filled by AndroidInjection.inject at the top of onCreate, before super.onCreate, so every
     * injected field is ready by the first lifecycle callback.
     */
    @Inject
    AppLocalDataSource appLocalDataSource;

    @Inject
    SellarelApiService sellarelApiService;
    @Inject
    UserDataSource userDataSource;
    @Inject
    IJLimoNotificationManager notificationManager;

    /**
     * Presenter that is notified on onResume and onPause only; the notification is skipped when
     * onResume quits early for the missing location permission.
     */
    @Inject
    ReservationActivityContract.Presenter presenter;
    private static final int HANDLE_NO_PROFILE_ON_DEVICE_CODE = 3;

    /**
     * Set in onResume and cleared in onPause, so getInstance returns null whenever this screen is
     * not in the foreground. Callers must check for null.
     */
    private static IReservationActivity instance;
    private NavigationDrawerFragment navigationDrawerFragment;
    private OnBackPressedCallback backPressedCallback;
    private Toolbar toolbar;
    private ToolbarLayout toolbarLayout;
    private DrawerLayout drawerLayout;
    private SmoothProgressBar progressBar;
    /**
     * Number of outstanding showProgress calls. The bar becomes visible on the change from 0 to 1
     * and is hidden when the count drops back to 0 or a forced hide arrives.
     */
    private int progressCounter = 0;
    private View blockView;
    /**
     * Backgrounds applied at once by blockChildViews when animation is off. With animation on, the
     * overlay's alpha is animated instead and these colors are left as they were.
     */
    private final int BLOCK_VIEW_BLOCKED_COLOR = Color.parseColor("#aaffffff");
    private final int BLOCK_VIEW_UNBLOCKED_COLOR = Color.parseColor("#00ffffff");
    private ValueAnimator blockAnimator;
    /**
     * Nesting depth of block requests, so overlapping async operations keep the overlay in place
     * until the last of them unblocks.
     */
    private int blockCount = 0;
    private Menu menu;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread after
     * the current event has finished.
     */
    private Handler handler = new Handler();
    /**
     * Map fragment created by this activity. It is replaced in reorderRide and when leaving
     * shuttle mode, so references held elsewhere to an earlier instance go stale.
     */
    private ReservationMapFragment reservationMapFragment;
    ReservationViewModel viewModel;
    /**
     * Callback of the payment flow opened last. onActivityResult reports the FOPActivity2 outcome
     * to it, and each open payment call overwrites it, so only the newest caller hears back.
     */
    private PaymentOptionsCallback_v2 paymentOptionsCallback = null;

    public static IReservationActivity getInstance() {
        return instance;
    }

    /**
     * One-shot flag that onResumeFragments passes to the map fragment and then clears.
     */
    private boolean isFromJobList = false;
    /**
     * Clone stored by onActivityResult and applied in onResumeFragments once the fragments have
     * resumed, then cleared so it is applied a single time.
     */
    private Reservation reorderRideReservation = null;

    private Reservation mReservation = null;

    private boolean isLocationPermissionErrorDialogVisible = false;

    /**
     * Current reservation shared with the fragments. It is first set during onCreate by
     * getReservationToCreateFragment, and onResume builds a new one if it is still null.
     */
    @Override
    public Reservation getReservation() {
        return mReservation;
    }

    @Override
    public void setReservation(Reservation reservation, boolean isFromJobList) {
        this.isFromJobList = isFromJobList;
        this.mReservation = reservation;
    }

    @Inject
    DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this); // required by dagger2
        super.onCreate(savedInstanceState);
        Logger.print(TAG, "onCreate was called");
        setContentView(R.layout.activity_main2);
        // Back events from the dispatcher are routed through handleBackPressedInternal.
        // dispatchToSystemBack disables this callback while it calls super, so the dispatcher does
        // not loop back into it.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressedInternal();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // The view model is scoped to this activity, so its shuttle and display-mode values
        // survive configuration changes.
        viewModel = new ViewModelProvider(this).get(ReservationViewModel.class);
        // The display-mode observer has an empty body. The value itself is read with getValue when
        // the drawer's mode item is chosen.
        viewModel.getDisplayMode().observe(this, displayMode -> {
        });
        // The toolbar sits inside the custom ToolbarLayout. setSupportActionBar makes it the
        // action bar, so onCreateOptionsMenu inflates the call item into it.
        toolbarLayout = findViewById(R.id.primary_toolbar_layout);
        toolbar = toolbarLayout.findViewById(R.id.general_toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.print(TAG, "Toolbar on click listener was called");
            }
        });
        blockView = findViewById(R.id.block_view);
        setSupportActionBar(toolbar);

        // Title, home and logo are turned off so only the custom content of ToolbarLayout shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setShowHideAnimationEnabled(true);
        }

        // Set up the drawer.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);
        // The drawer fragment comes from the layout. drawerLayout is assigned only inside this
        // branch, together with the toolbar hookup and drawer setup.
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setToolbar(toolbar);

            // Set up the drawer.
            drawerLayout = findViewById(R.id.drawer_layout);
            navigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));

        }
        progressBar = findViewById(R.id.activity_main_progress_bar);

        // The map fragment is built once here from the reservation of the launching intent. It is
        // added to the container later by the shuttle-mode observer, not in this method.
        reservationMapFragment = AppFragmentFactory.getReservationMapFragment(
                false,
                getReservationToCreateFragment());
        // With shuttle mode on, the map fragment is removed and the shuttle fragment is shown in
        // its own container with slide animations. With it off, any shuttle fragment is removed,
        // and the map fragment is added only if none is attached under its tag, so repeated false
        // values do not add a second copy.
        observer = enabled -> {
            if (enabled) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(reservationMapFragment)
                        .setCustomAnimations(
                                R.anim.slide_in,
                                R.anim.fade_out,
                                R.anim.fade_in,
                                R.anim.slide_out
                        )
                        .replace(R.id.shuttle_fragment, AppFragmentFactory.getShuttleFragment(), ShuttleFragment.TAG)
                        .commit();

            } else {
                ShuttleFragment shuttleFragment = (ShuttleFragment) getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG);
                if (shuttleFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .remove(shuttleFragment)
                            .commit();
                }

                if (getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG) == null) {

                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.view_fade_in,
                                    R.anim.view_fade_out
                            )
                            .add(R.id.reservation_fragment, reservationMapFragment, ReservationMapFragment.TAG)
                            .commit();
                }
            }
        };
        // Registered with this activity as lifecycle owner. onStop removes it, and only a
        // PROFILE_ACTIVITY result registers it again.
        viewModel.isEnableShuttleMode().observe(this, observer);

        // set up company icons
        setToolbarCompanyIcons(IconUtils.getCompIconByType(this, IconUtils.CompIconType.LEFT_SIDE_TOOLBAR_ICON),
                IconUtils.getCompIconByType(this, IconUtils.CompIconType.TOOLBAR_ICON),
                IconUtils.getCompIconByType(this, IconUtils.CompIconType.MENU_ICON));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only fine location is accepted. Without it an error dialog closes the app, and the rest
        // of onResume, including presenter.onResume and publishing instance, is skipped.
        if (!hasPreciseLocationForegroundPermission()) {
            showLocationPermissionErrorAndQuit();
            return;
        }
        presenter.onResume();
        Logger.print(TAG, "onResume Activity was called");
        // Shuttle mode is reset to off on each resume. While the observer is registered, this
        // re-adds the map fragment if it is missing.
        viewModel.setIsEnableShuttleMode(false);

        // The drawer header shows first and last name. A null first name gives an empty string and
        // a null last name adds nothing, so "Ann" and "Lee" give "Ann Lee".
        Ws_Profile profile = AppState.getCurrentProfile(this, false);
        if (profile != null && navigationDrawerFragment != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(profile.getNameFirst() == null ? "" : profile.getNameFirst());
            sb.append(profile.getNameLast() != null ? " " + profile.getNameLast() : "");
            navigationDrawerFragment.setCustNameTV(sb.toString());
        }
        // When the init parameters require login or a profile, the profile screen opens for result
        // if the profile is missing or has no positive customer id. It also opens when
        // isAccessARide is set and the profile is incomplete or lacks charge agreement, or when
        // email login is used and the email is null or invalid.
        if ((AppState.getInitParameters(this).isUseAlephLogin() || AppState.getInitParameters(this).isRequireProfileForWork())
                && (profile == null || profile.getCustId() <= 0 ||
                (appLocalDataSource.isAccessARide() && (!userDataSource.isProfileInfoComplete(profile) || !profile.isChargeAgree()))
                || (AppState.getInitParameters(this).isUseEmailAsLogin() && (profile.getEmail() == null || !ValidationUtils.isEmailValid(profile.getEmail())))
        )) {
            ActivityUtils.startActivity(this, ProfileActivity.class, new Bundle(), true, PROFILE_ACTIVITY);
        }


        // create new reservation
        if (getReservation() == null) {
            setReservation(Reservation.createNewReservation(this), false);
            PaymentUtils.loadAccountInfoAfterNewReservation(this, getReservation());
        }
        // When Config.getIsAccountETGLogic() is true, the company icons are loaded again on each
        // resume, after onCreate has already set them once.
        if (Config.getIsAccountETGLogic()) {
            setToolbarCompanyIcons(IconUtils.getCompIconByType(this, IconUtils.CompIconType.LEFT_SIDE_TOOLBAR_ICON),
                    IconUtils.getCompIconByType(this, IconUtils.CompIconType.TOOLBAR_ICON),
                    IconUtils.getCompIconByType(this, IconUtils.CompIconType.MENU_ICON));
        }
        // The instance is published only after the permission check passed, matching the clear in
        // onPause.
        instance = this;
        isStarted = true;

        // First-run prompt for a profile without a customer id. In isLegend mode the user is asked
        // about a charge account, and CheckCompanyAccountDlg can store an account as default and
        // reset the reservation. Every outcome, including cancel and error, turns the first-run
        // flag off so the prompt is not shown again; other modes just turn it off.
        if (DeviceUtils.isFirstRun(this) &&
                AppState.getCurrentProfile(this, false).getCustId() <= 0) {
            // Check if user is charge account user
            if (AppState.getInitParameters(this).isLegend()) {
                (new QuestionYesNoDlg(this)).show("Account set up", "Are you charge account user?", false, new QuestionYesNoDlg.Callback() {
                    @Override
                    public void onOk() {
                        (new CheckCompanyAccountDlg(ReservationActivity.this)).show(new CheckCompanyAccountDlg.Callback() {
                            @Override
                            public void onOk(PaymentUtils.AccountHolder accountObj) {
                                if (accountObj != null) {
                                    DeviceUtils.setAccount(ReservationActivity.this, accountObj);
                                    resetReservation();
                                    if (ReservationActivity.this != null)
                                        ToastUtils.showNotification(ReservationActivity.this, "Account %s was set as default", 0, accountObj.accountId);
                                }
                                DeviceUtils.setFirstRunOff(ReservationActivity.this);
                            }

                            @Override
                            public void onError(String errMsg) {
                                DeviceUtils.setFirstRunOff(ReservationActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        DeviceUtils.setFirstRunOff(ReservationActivity.this);
                    }
                });
            } else
                DeviceUtils.setFirstRunOff(this);
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION, so a grant of coarse location alone counts as missing and
     * onResume stops.
     */
    private boolean hasPreciseLocationForegroundPermission() {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The visibility flag and the finishing checks keep repeated onResume calls from stacking
     * dialogs. The dialog's callback clears the flag and closes every activity of this task with
     * finishAffinity.
     */
    private void showLocationPermissionErrorAndQuit() {
        if (isFinishing() || isDestroyed() || isLocationPermissionErrorDialogVisible) {
            return;
        }
        isLocationPermissionErrorDialogVisible = true;
        new MessageDialog(this).show(
                "Error",
                buildFineLocationPermissionErrorMessage(),
                () -> {
                    isLocationPermissionErrorDialogVisible = false;
                    if (!isFinishing()) {
                        finishAffinity();
                        finish();
                    }
                }
        );
    }

    /**
     * The permission's label from PackageManager is quoted in the message. If the permission
     * cannot be found, the label stays empty and the message ends with empty quotes.
     */
    private String buildFineLocationPermissionErrorMessage() {
        PackageManager packageManager = getPackageManager();
        String permissionName = "";
        try {
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    0
            );
            permissionName = String.valueOf(permissionInfo.loadLabel(packageManager));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "Sorry! Application can not work without permission \""
                + permissionName
                + "\"";
    }

    /**
     * Locking the drawer closed also swaps the menu icon for a back button, and unlocking restores
     * the menu icon.
     */
    @Override
    public void enableDrawer(boolean enable) {
        if (enable) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            showBackButton(false);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            showBackButton(true);
        }
    }

    /**
     * Counted overlay: each block adds one to blockCount and each unblock takes one away. Only the
     * first block (count 1) and the final unblock (count 0) change the view. force resets the
     * count first, so a forced block starts at 1 and a forced unblock clears every pending block.
     * Example: block, block, unblock leaves the count at 1 and the overlay stays.
     */
    @Override
    public void blockChildViews(boolean block, boolean withAnimation, boolean force) {

        // The count and the animator are guarded by the activity's monitor, the same lock that the
        // synchronized showProgress and hideProgress take.
        synchronized (this) {
            Logger.print(TAG, "blockChildViews block = " + block + " blockCount = " + blockCount);
            if (blockView == null) {
                return;
            }
            if (force) {
                blockCount = 0;
            }
            if (block) {
                blockCount++;
            } else
                blockCount--;
            if ((block && blockCount > 1) || (!block && blockCount > 0)) {
                // some async process has been started
                return;
            }
            // Extra unblocks would push the count below zero. Clamping it to 0 keeps the next
            // block at 1, so that block shows the overlay.
            if (!block) {
                blockCount = 0;
            }
            // from is the start level on a 0 to 170 scale. The current value of a running
            // animation is taken so a reversal continues from where it is; for example, unblocking
            // at 120 animates from 120 down to 0.
            int from = -1;
            if (withAnimation) {
                if (blockAnimator != null && blockAnimator.isRunning()) {
                    from = (Integer) blockAnimator.getAnimatedValue();
                    blockAnimator.cancel();
                    blockAnimator = null;
                }
                // With no running animation, or one sitting at 0, the start is the opposite end: 0
                // when blocking and 170 when unblocking.
                if (from <= 0) {
                    from = block ? 0 : 170;
                }
                blockAnimator = ValueAnimator.ofInt(from, block ? 170 : 0);
                blockAnimator.addUpdateListener(blockAnimatorUpdateListener);
                blockAnimator.addListener(new BlockAnimatorListener(block));
                blockAnimator.setDuration(100);
                blockAnimator.start();
            } else {
                if (blockAnimator != null && blockAnimator.isRunning()) {
                    blockAnimator.cancel();
                    blockAnimator = null;
                }
                blockView.setBackgroundColor(block ? BLOCK_VIEW_BLOCKED_COLOR : BLOCK_VIEW_UNBLOCKED_COLOR);
                blockView.setClickable(block);
            }

            Logger.print(TAG, "blockChildViews block = " + block + " processed. Current blockCount = " + blockCount);
        }
    }

    /**
     * Maps the animated int to alpha by dividing it by 255, so 170 gives about 0.67 and 0 makes
     * the overlay fully transparent.
     */
    private ValueAnimator.AnimatorUpdateListener blockAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = ((Integer) animation.getAnimatedValue()).floatValue() / 255;
            blockView.setAlpha(alpha);
        }
    };

    /**
     * Keeps the overlay clickable, so it blocks touches, for the whole animation. At the end or on
     * cancel it stays clickable only if the animation was a blocking one.
     */
    class BlockAnimatorListener implements android.animation.Animator.AnimatorListener {

        private final boolean block;

        public BlockAnimatorListener(boolean block) {
            this.block = block;
        }

        @Override
        public void onAnimationStart(android.animation.Animator animation) {
            blockView.setClickable(true);
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            blockView.setClickable(this.block);
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
            blockView.setClickable(this.block);
        }

        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {

        }
    }

    /**
     * Sets the toolbar call item from the call option and the known numbers. A null number
     * disables it. An empty dispatcher number leaves the switch without touching the button, so it
     * keeps its previous state. getDriverPhoneNumber returns either null or a non-blank cell, so
     * the driver cases end up either disabled or enabled. Options that include the dispatcher
     * always enable the button.
     */
    @Override
    public void setUpCallDispatcherButton(Reservation reservation) {
        String driverN = null;
        String dispatcherN = null;

        if (reservation != null) {
            driverN = getDriverPhoneNumber(reservation);
            dispatcherN = getDispatcherPhoneNumber(reservation, this);

            CallOptionsEnum option = getCallOptions(AppState.getInitParameters(this));
            switch (option) {
                case CALL_DISPATCHER_ONLY:
                    if (dispatcherN == null) {
                        enableToolBarCallButton(false);
                        return;
                    }
                    if (dispatcherN.isEmpty()) {
                        break;
                    }
                    enableToolBarCallButton(true);
                    return;
                case CALL_DRIVER_AND_DISPATCHER:
                    enableToolBarCallButton(true);
                    return;
                case CALL_AND_TEXT_DRIVER_AND_CALL_DISPATCHER:
                    enableToolBarCallButton(true);
                    return;
                case CALL_DRIVER_ONLY:
                    if (driverN == null) {
                        enableToolBarCallButton(false);
                        return;
                    }
                    if (driverN.isEmpty()) {
                        break;
                    }
                    enableToolBarCallButton(true);
                    return;
                case CALL_AND_TEXT_DRIVER_ONLY:
                    if (driverN == null) {
                        enableToolBarCallButton(false);
                        return;
                    }
                    if (driverN.isEmpty())
                        break;
                    enableToolBarCallButton(true);
                    return;
                case NONE:
                    enableToolBarCallButton(false);
                    return;
            }
        } else {
            enableToolBarCallButton(false);
        }
    }

    /**
     * Does nothing without a current profile. The launch is posted so it runs after the current
     * callback returns, and the result comes back under PROFILE_ACTIVITY.
     */
    @Override
    public void openEditProfile() {
        if (AppState.getCurrentProfile(this, false) != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle args = new Bundle();
                    args.putBoolean("OPEN_TO_EDIT_PROFILE", true); // open Profile activity to edit current profile
                    ActivityUtils.startActivity(ReservationActivity.this, ProfileActivity.class, args, true, PROFILE_ACTIVITY);

                }
            });
        }
    }

    /**
     * Each target is updated only if set, because the drawer fragment exists only when the layout
     * provides it.
     */
    @Override
    public void setToolbarCompanyIcons(Bitmap left, Bitmap center, Bitmap navigation) {
        // set company icons
        ToolbarLayout toolbarLayout = this.toolbarLayout;
        if (toolbarLayout != null) {
            toolbarLayout.setCompanyIcons(left, center);
        }
        NavigationDrawerFragment navigationDrawerFragment = this.navigationDrawerFragment;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setNavigationDrawerIcon(navigation);
        }
    }

    /**
     * Acts only once onCreateOptionsMenu has stored the menu and the call item exists. Showing
     * reloads the icon through setMenuItemIcon, hiding paints the first menu item with a blank
     * drawable, and in both cases the call item's enabled state follows show.
     */
    private void enableToolBarCallButton(boolean show) {
        if (menu != null) {
            MenuItem callButton = menu.findItem(R.id.action_call_dispatcher);
            if (callButton != null) {
                if (show) {
                    setMenuItemIcon();
                } else
                    menu.getItem(0).setIcon(R.drawable.white_rectangle);
                callButton.setEnabled(show);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * With the shuttle observer removed here, view-model driven swaps between map and shuttle stop
     * while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        viewModel.isEnableShuttleMode().removeObserver(observer);
    }

    /**
     * Closes a visible card editor through the back path, then asks the map fragment, if attached,
     * to open its payment dialog again.
     */
    @Override
    public void onCreditCardSaved(PaymentObj paymentObj) {
        if (getSupportFragmentManager().findFragmentByTag(CCEditorFragment.TAG) != null
                && getSupportFragmentManager().findFragmentByTag(CCEditorFragment.TAG).isVisible()) {
            onBackPressed();
        }
        if (getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG) != null) {
            ((ReservationMapFragment) getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG))
                    .openPaymentDialog();
        }
    }

    /**
     * Reads a job id from the intent's nested "ARGS" bundle. A positive id cancels the system
     * notification with that id and loads the job from the local database for the current
     * customer. If nothing loads, a new reservation is made and its account info loaded. The
     * result becomes mReservation, not marked as from the job list. Example: JOB_ID 42 opens
     * stored job 42, while a missing key leaves -1 and gives a new reservation.
     */
    public Reservation getReservationToCreateFragment() {
        int job_id = -1;

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("ARGS")) {
                Bundle args = b.getBundle("ARGS");
                if (args.containsKey(JOB_ID)) {
                    job_id = args.getInt(JOB_ID);
                }
            }
        }
        if (job_id > 0) {
            NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(job_id);
        }
        Reservation res = null;
        if (job_id > 0) {
            res = new DbProvider(getContext()).getReservation(job_id, AppState.getCurrentProfile(getContext(), false).getCustId());
        }
        if (res == null) {
            res = Reservation.createNewReservation(getContext());
            PaymentUtils.loadAccountInfoAfterNewReservation(getContext(), res);
        }
        setReservation(res, false);
        // Failures while clearing the job's notifications are logged and ignored, so they cannot
        // stop the reservation from being returned.
        try {
            notificationManager.removeAllNotificationsForJob(res.getJobId());
        } catch (Throwable th) {
            Logger.print(TAG, "can not remove reservation for current job");
        }
        return res;
    }

    /**
     * The chosen address comes back in onActivityResult under AUTOCOMPLETE_WEB_ACTIVITY.
     */
    public void openAutocompleteWebView() {
        ActivityUtils.startActivity(this, AutocompleteWebActivity.class, null, true, AUTOCOMPLETE_WEB_ACTIVITY);
    }

    /**
     * Runs after the fragments have resumed, so the map fragment can take the job-list flag and a
     * pending reorder. A stored job, one with a positive id, locks the drawer and shows back; a
     * new reservation unlocks it. The instanceof test also guards against a null fragment.
     */
    @Override
    public void onResumeFragments() {
        Timber.i("onResumeFragments was called");
        if (reservationMapFragment instanceof ReservationMapFragment) {
            reservationMapFragment.setRideFromTheList(isFromJobList);

        }
        isFromJobList = false;

        if (getReservation().getJobId() > 0) {
            // disable drawer if show History ride
            enableDrawer(false);
        } else
            enableDrawer(true);
        // A pending reorder from onActivityResult is applied here and then cleared, so it is not
        // applied again on a later resume.
        if (reorderRideReservation != null) {
            reorderRide(reorderRideReservation);
            reorderRideReservation = null;
        }
        super.onResumeFragments();
    }

    /**
     * Drawer items are matched by MenuOption id, not by list position. Most actions are posted to
     * the handler so the drawer click finishes before an activity starts or a transaction runs.
     * The map fragment is first told to disable its long-pause dialog.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        MenuOption option = navigationDrawerFragment.getOption(position);
        if (option != null) {
            if (reservationMapFragment != null)
                reservationMapFragment.disableDialogForNewActivityOnLongPause(true);
            switch (option.getId()) {
                case 0: {
                    handler.post(() -> {
                        // With a stored job open, the job list receives its id through
                        // CAME_FROM_JOB_ID; for a new reservation it opens without arguments.
                        Bundle args = null;
                        if (getReservation() != null && getReservation().getJobId() > 0) {
                            // open JobListActivity with specify job_id
                            args = new Bundle();
                            args.putInt(JobListActivity.CAME_FROM_JOB_ID, getReservation().getJobId());
                        } // else open JobListActivity as is

                        ActivityUtils.startActivity(this, JobListActivity.class, args, true, JOB_LIST_ACTIVITY);

                    });
                    break;
                }
                case 1: {
                    handler.post(() -> {
                        onCustNameClicked();
                    });
                    break;
                }
                case 2: {

                    handler.post(() -> {
                        // Opened without a callback, so a back result in manage mode only
                        // re-applies the default payment.
                        openPaymentActivity(null, false, false, null);
                    });
                    break;
                }
                case 3: {
                    handler.post(() -> {
                        Bundle args = new Bundle();
                        args.putString(WebViewActivity.TITLE, "Support");
                        args.putString(WebViewActivity.URL, Config.getSupportFileUrl());
                        ActivityUtils.startActivity(ReservationActivity.this, WebViewActivity.class, args);
                    });
                    break;
                }
                case 4: {
                    handler.post(() -> {
                        Bundle args = new Bundle();
                        args.putString(WebViewActivity.TITLE, "About");
                        args.putString(WebViewActivity.URL, Config.getAboutFileUrl());
                        ActivityUtils.startActivity(ReservationActivity.this, WebViewActivity.class, args);
                    });
                    break;
                }
                case 5: {
                    handler.post(() -> {
                        ActivityUtils.startActivity(ReservationActivity.this, FeedbackActivity.class);
                    });
                    break;
                }
                case 6: {
                    handler.post(() -> {
                        if (getApplicationContext() != null)
                            AnalyticUtils.logEvent(getApplicationContext(), EventType.CLICK_SETTINGS);
                        ActivityUtils.startActivity(this, SettingsActivity.class);
                    });
                    break;
                }
                case 7: {
                    handler.post(() -> {

                        Bundle args = new Bundle();
                        args.putString(WebViewActivity.TITLE, "Terms and Conditions");
                        String referer = getContext().getString(R.string.app_name);
                        // The app's name is passed to the terms URL builder as the referer.
                        args.putString(WebViewActivity.URL, Common.INSTANCE.getTermsAndConditionUrl(referer));
                        ActivityUtils.startActivity(ReservationActivity.this, WebViewActivity.class, args);
                    });
                    break;
                }
                case 8: {
                    handler.post(() -> {
                        resetReservation();
                    });
                    break;
                }
                case 9: {
                    handler.post(() -> {
                        ActivityUtils.startActivity(this, DebugActivity.class);
                    });
                    break;
                }
                case 10: {
                    // Case 10 toggles between rider and shuttle. The fragment swap is posted, but
                    // the mode in the view model flips right away, so the mode changes before the
                    // transaction runs.
                    switch (viewModel.getDisplayMode().getValue()) {
                        case RIDER:
                            Timber.v("switch to shuttle mode");
                            handler.post(() -> {
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(
                                                R.anim.slide_in,
                                                R.anim.fade_out,
                                                R.anim.fade_in,
                                                R.anim.slide_out
                                        )
                                        .remove(reservationMapFragment)
                                        .replace(R.id.shuttle_fragment, AppFragmentFactory.getShuttleFragment(), ShuttleFragment.TAG)
                                        .commit();
                            });
                            viewModel.toggleDisplayMode();
                            break;
                        case SHUTTLE:
                            Timber.v("switch to rider mode");
                            handler.post(() -> {

                                // Leaving shuttle mode builds a new map fragment from the intent's
                                // reservation. getReservationToCreateFragment also resets
                                // mReservation to that reservation.
                                reservationMapFragment = null;
                                reservationMapFragment = AppFragmentFactory.getReservationMapFragment(
                                        true,
                                        getReservationToCreateFragment());
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(AppFragmentFactory.getShuttleFragment())
                                        .replace(R.id.reservation_fragment, reservationMapFragment, ReservationMapFragment.TAG)
                                        .commit();
                            });
                            viewModel.toggleDisplayMode();
                            break;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu is kept for later icon and enable changes. The first item is treated as the
        // call item throughout this class.
        this.menu = menu;
        Logger.print(TAG, "onCreateOptionsMenu was called");
        // When the init parameters hide the call icon, the item is blanked and disabled. It stays
        // visible, and the next two calls work out its icon and enabled state again.
        if (!AppState.getInitParameters(this).isShowCallBaseIconOnMainScreen()) {
            menu.getItem(0).setIcon(R.drawable.white_rectangle);
            menu.getItem(0).setEnabled(false);
        }
        menu.getItem(0).setVisible(true);
        setMenuItemIcon();
        setUpCallDispatcherButton(getReservation());
        return true;
    }

    /**
     * Table over callDriverFromToolbar (D), disableCallDispatcherFromToolBar (X) and
     * custCanSendMsgsToDriver (T). D and not X gives driver and dispatcher, with texting if T. D
     * and X gives driver only, with texting if T. Not D and not X gives dispatcher only, and not D
     * with X gives NONE. Example: D true, X false, T false yields CALL_DRIVER_AND_DISPATCHER.
     */
    private CallOptionsEnum getCallOptions(Ws_InitParam ip) {
        if (ip.isCallDriverFromToolbar() && !ip.isDisableCallDispatcherFromToolBar())
            if (ip.isCustCanSendMsgsToDriver())
                return CallOptionsEnum.CALL_AND_TEXT_DRIVER_AND_CALL_DISPATCHER;
            else
                return CallOptionsEnum.CALL_DRIVER_AND_DISPATCHER;
        if (ip.isCallDriverFromToolbar() && ip.isDisableCallDispatcherFromToolBar()) {
            if (ip.isCustCanSendMsgsToDriver())
                return CallOptionsEnum.CALL_AND_TEXT_DRIVER_ONLY;
            else
                return CallOptionsEnum.CALL_DRIVER_ONLY;
        }

        if (!ip.isDisableCallDispatcherFromToolBar() && !ip.isCallDriverFromToolbar()) {
            return CallOptionsEnum.CALL_DISPATCHER_ONLY;
        } else
            return CallOptionsEnum.NONE;
    }

    /**
     * Dispatches on the chosen label text. A dispatcher call is skipped when no number is known,
     * and the text option opens the message dialog.
     */
    private StringListDlg.Callback callOrTextDrvrOrDispCallback = new StringListDlg.Callback() {
        @Override
        public void onOk(int index, String selection, int id) {
            if (CALL_DISPATCHER.equals(selection)) {
                String dispatcherN = getDispatcherPhoneNumber(getReservation(), ReservationActivity.this);
                if (dispatcherN == null || dispatcherN.isEmpty())
                    return;
                callPhoneNumber(dispatcherN, DISPATCHER_STRING);
            } else if (CALL_DRIVER.equals(selection)) {
                callDriver();
            } else if (TEXT_DRIVER.equals(selection)) {
                sendMessageToDriver();
                return;
            }


        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The call item acts only when the init parameters show the call icon, and the action
        // depends on getCallOptions. The item is always reported as handled.
        if (id == R.id.action_call_dispatcher && AppState.getInitParameters(this).isShowCallBaseIconOnMainScreen()) {
            Ws_InitParam ip = AppState.getInitParameters(this);
            CallOptionsEnum options = getCallOptions(ip);
            switch (options) {
                case CALL_DISPATCHER_ONLY:
                    String dispatcherN = getDispatcherPhoneNumber(getReservation(), this);
                    if (dispatcherN == null || dispatcherN.isEmpty())
                        break;
                    callPhoneNumber(dispatcherN, DISPATCHER_STRING);
                    break;
                case CALL_DRIVER_ONLY:
                    callDriver();
                    break;
                // When no driver number is known, which means no car with a cell is assigned, this
                // option calls the dispatcher directly instead of showing the three-item chooser.
                case CALL_AND_TEXT_DRIVER_AND_CALL_DISPATCHER:
                    String driverN = getDriverPhoneNumber(getReservation());
                    if (driverN == null) {
                        String dispatcherN2 = getDispatcherPhoneNumber(getReservation(), this);
                        if (dispatcherN2 == null || dispatcherN2.isEmpty())
                            break;
                        callPhoneNumber(dispatcherN2, DISPATCHER_STRING);
                    } else {
                        ArrayAdapter<String> adapter;
                        adapter = new ArrayAdapter<String>(this,
                                R.layout.call_text_driver_layout,
                                R.id.action_text_view,
                                Arrays.asList(CALL_DISPATCHER, CALL_DRIVER, TEXT_DRIVER));
                        (new StringListDlg(this)).show(adapter, callOrTextDrvrOrDispCallback);
                    }
                    break;

                // Both parties are offered without checking the numbers first; the choice handler
                // and callDriver check them.
                case CALL_DRIVER_AND_DISPATCHER: {
                    ArrayAdapter<String> adapter;
                    adapter = new ArrayAdapter<String>(this,
                            R.layout.call_text_driver_layout,
                            R.id.action_text_view,
                            Arrays.asList(CALL_DISPATCHER, CALL_DRIVER));
                    (new StringListDlg(this)).show(adapter, callOrTextDrvrOrDispCallback);
                    break;
                }
                case CALL_AND_TEXT_DRIVER_ONLY:
                    ArrayAdapter<String> adapter;
                    adapter = new ArrayAdapter<String>(this,
                            R.layout.call_text_driver_layout,
                            R.id.action_text_view,
                            Arrays.asList(CALL_DRIVER, TEXT_DRIVER));
                    (new StringListDlg(this)).show(adapter, callOrTextDrvrOrDispCallback);
                    break;
            }
            return true;
        } else if (id == android.R.id.home) {
            if (this.getSupportFragmentManager().findFragmentByTag(ReservationSummaryFragment.TAG) != null
                    && this.getSupportFragmentManager().findFragmentByTag(ReservationSummaryFragment.TAG).isVisible()) {
                onBackPressed();
            } else if (this.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG) != null
                    && this.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG).isVisible()) {
                onBackPressed();
            } else if (this.getSupportFragmentManager().findFragmentByTag(CCEditorFragment.TAG) != null
                    && this.getSupportFragmentManager().findFragmentByTag(CCEditorFragment.TAG).isVisible()) {
                onBackPressed();
            } else if (this.getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG) != null
                    && this.getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG).isVisible()) {
                navigationDrawerFragment.openDrawer();
            } else {
                BackButtonEventHandler front = (BackButtonEventHandler) this.getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG);
                if (front != null) {
                    if (!front.onBackButton()) {
                        navigationDrawerFragment.openDrawer();
                    }
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When isAccessARide is set, the driver's number is sent with the customer id to the API,
     * which returns the number to dial. A missing number, a missing profile or a request error
     * shows a service-unavailable message. In other modes the reservation's driver cell is dialled
     * directly.
     */
    private void callDriver() {
        if (appLocalDataSource.isAccessARide()) {
            String driverN = getDriverPhoneNumber(getReservation());
            if (!StringUtils.isNullOrEmpty(driverN)) {
                if (userDataSource.fetchUserProfile() != null) {
                    // The emission, the map and the request subscription run on the computation
                    // scheduler. The result is handled on the main thread and called as the driver's
                    // number.
                    Observable
                            .just(userDataSource.fetchUserProfile().getCustId())
                            .map(custId -> {
                                CachedCallerId cachedCallerId = new CachedCallerId();
                                cachedCallerId.setPhoneNum(driverN);
                                cachedCallerId.setCustId(userDataSource.fetchUserProfile().getCustId());
                                cachedCallerId.setSystemComp("MEDTRANSIT");
                                return cachedCallerId;
                            })
                            .flatMap(cachedCallerId -> {
                                return sellarelApiService
                                        .fetchDriverPhoneNumber(
                                                driverN,
                                                cachedCallerId
                                        );
                            })
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    driverPhoneResponse -> {
                                        // A response without a number is dropped, so nothing is
                                        // dialled and no message is shown.
                                        if (driverPhoneResponse.getPhoneNum() != null)
                                            callPhoneNumber(driverPhoneResponse.getPhoneNum(), DRIVER_STRING);
                                    },
                                    error -> {
                                        Logger.print(TAG,
                                                "can not get phone number from sellarel api");
                                        showMessage("Error", "Sorry, service is not available");
                                    }
                            );

                } else showMessage("Error", "Sorry, service is not available");
            } else
                showMessage("Error", "Sorry, service is not available");
        } else {
            String driverN = getDriverPhoneNumber(getReservation());
            if (driverN == null || driverN.isEmpty())
                return;
            callPhoneNumber(driverN, DRIVER_STRING);
        }
    }

    /**
     * With a reservation the number comes from ReservationUtils. Without one it falls back to the
     * init parameters' dispatch number when that is non-blank, and otherwise returns null.
     */
    private String getDispatcherPhoneNumber(Reservation reservation, Context context) {
        if (reservation != null) {
            return ReservationUtils.getDispatchPhoneNumber(context, reservation);
        } else {
            Ws_InitParam ip = AppState.getInitParameters(context);
            if (ip != null && (ip.getDispatchPhoneNumber() != null && !ip.getDispatchPhoneNumber().trim().isEmpty())) {
                return ip.getDispatchPhoneNumber();
            }
        }
        return null;
    }

    /**
     * Returns the assigned car's driver cell only while the reservation is in process with a car
     * assigned and the cell is non-blank. Every other case gives null, so callers can read null as
     * "no driver yet".
     */
    private String getDriverPhoneNumber(Reservation reservation) {
        if (reservation != null && reservation.getJobObj() != null && reservation.getJobInfo() != null
                && reservation.getJobInfo().getCarInfo() != null) {
            Ws_CarInfoExt carInfo = reservation.getJobInfo().getCarInfo();
            if (carInfo.getDriverCell() != null && !carInfo.getDriverCell().trim().isEmpty()
                    && ReservationUtils.isReservationInProcessWithCarAssigned(reservation))
                return carInfo.getDriverCell();
        }
        return null;
    }

    /**
     * Asks for the message text and rejects an empty one with an error toast. It stops silently if
     * the reservation lacks the job, car info, company, car id or driver cell, and shows the send
     * result as a toast.
     */
    public void sendMessageToDriver() {
        QuestionDlg dlg = new QuestionDlg(this);
        dlg.show("Message", "Message for driver", new QuestionDlg.Callback() {
            @Override
            public void onOk(String msg) {
                if (msg == null || msg.isEmpty()) {
                    if (ReservationActivity.this != null)
                        ToastUtils.showError(ReservationActivity.this, "Message can not be empty", 0);
                    return;
                }
                if (ReservationActivity.this == null || getReservation() == null
                        || getReservation().getJobObj() == null
                        || getReservation().getJobInfo() == null
                        || getReservation().getJobInfo().getCarInfo() == null
                        || getReservation().getJobInfo().getCarInfo().getCompId() == null
                        || getReservation().getJobInfo().getCarInfo().getCarId() == null
                        || getReservation().getJobInfo().getCarInfo().getDriverCell() == null)
                    return;

                // The message is sent with the device id and the job, customer, company, affiliate
                // billing and car ids taken from the current reservation.
                MsgUtils.sendMessageToDriver(DeviceUtils.getDeviceId(ReservationActivity.this), getReservation().getJobId(),
                        getReservation().getCustId(), getReservation().getJobInfo().getCarInfo().getCompId(),
                        getReservation().getJobInfo().getCarInfo().getAffBlngId(), getReservation().getJobInfo().getCarInfo().getCarId(),
                        msg, new MsgUtils.SendMessageToDriverCallback() {
                            @Override
                            public void onSuccess() {
                                if (ReservationActivity.this == null)
                                    return;
                                ToastUtils.showNotification(ReservationActivity.this, "Message sent", 0);
                            }

                            @Override
                            public void onError(String errMsg) {
                                if (ReservationActivity.this == null)
                                    return;
                                ToastUtils.showError(ReservationActivity.this, errMsg, 0);
                            }
                        });

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * presenter.onPause runs before super. instance and isStarted are cleared so outside code
     * stops reaching this screen once it is no longer in front.
     */
    @Override
    public void onPause() {
        presenter.onPause();

        super.onPause();
        instance = null;
        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Direct calls, such as those from the toolbar handlers, take the same path as back events
     * from the dispatcher.
     */
    @Override
    public void onBackPressed() {
        handleBackPressedInternal();
    }

    /**
     * Order of handling: an open drawer closes first. A visible summary fragment is then removed
     * and the reservation reset. The misc-charge and card editor fragments go to the system back.
     * The factory's summary fragment and the map fragment may handle the event through
     * onBackButton. An attached shuttle fragment handles it whether visible or not, and anything
     * else goes to the system.
     */
    private void handleBackPressedInternal() {
        if (navigationDrawerFragment != null && navigationDrawerFragment.isDrawerOpen() == true) {
            navigationDrawerFragment.closeDrawer();
            return;
        }
        Fragment summaryFragment = this.getSupportFragmentManager().findFragmentByTag(ReservationSummaryFragment.TAG);
        Fragment mapFragment = this.getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG);
        Fragment miscFragment = this.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG);
        Fragment ccFrag = this.getSupportFragmentManager().findFragmentByTag(CCEditorFragment.TAG);
        Fragment shuttleFragment = this.getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG);
        if (summaryFragment != null && summaryFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(summaryFragment).commit();
            dispatchToSystemBack();
            resetReservation();
        } else if (miscFragment != null && miscFragment.isVisible()) {
            dispatchToSystemBack();
        } else if ((AppFragmentFactory.getReservationSummaryFragment2(false) instanceof BackButtonEventHandler)
                && AppFragmentFactory.getReservationSummaryFragment2(false).isVisible()) {
            // When the summary fragment does not handle back itself, a new reservation is made
            // before the system back runs.
            if (!((BackButtonEventHandler) AppFragmentFactory.getReservationSummaryFragment2(false)).onBackButton()) {
                resetReservation();
                dispatchToSystemBack();
            }
        } else if (ccFrag != null && ccFrag.isVisible()) {
            dispatchToSystemBack();
        } else if (mapFragment instanceof BackButtonEventHandler && mapFragment.isVisible()) {
            if (!((BackButtonEventHandler) mapFragment).onBackButton()) {
                dispatchToSystemBack();
            }
        } else if (shuttleFragment instanceof ShuttleFragment) {
            ((ShuttleFragment) shuttleFragment).onShuttleBackPressed();
        } else {
            dispatchToSystemBack();
        }
    }

    /**
     * super.onBackPressed runs the dispatcher, which would call this activity's callback again.
     * Disabling it for the call lets the event fall through to other callbacks, such as the
     * fragment manager's back stack, or to the default finish. The finally block turns it back on
     * even if super throws.
     */
    private void dispatchToSystemBack() {
        if (backPressedCallback != null) {
            backPressedCallback.setEnabled(false);
        }
        try {
            super.onBackPressed();
        } finally {
            if (backPressedCallback != null) {
                backPressedCallback.setEnabled(true);
            }
        }
    }

    /**
     * A null title means the main screen: drawer unlocked, menu icon shown, call item visible. Any
     * other title means a sub-screen: drawer locked, back button shown, call item hidden and the
     * activity title cleared. Nothing changes while toolbarLayout is unset.
     */
    public void setActionBarTitle(String title) {
        if (toolbarLayout != null) {
            toolbarLayout.setActionBarTitle(title);

            if (title == null) {
                drawerLayout.setDrawerLockMode(drawerLayout.LOCK_MODE_UNLOCKED);
                navigationDrawerFragment.showBackButton(false);
                if (menu != null && menu.getItem(0) != null) {
                    menu.getItem(0).setVisible(true);
                }
            } else {
                drawerLayout.setDrawerLockMode(drawerLayout.LOCK_MODE_LOCKED_CLOSED);
                navigationDrawerFragment.showBackButton(true);
                if (menu != null && menu.getItem(0) != null) {
                    menu.getItem(0).setVisible(false);
                }
                setTitle("");

            }
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        Logger.print(TAG, "onSavedInstanceState is called");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.print(TAG, "onActivityResult was called");
        // Results are matched by the request code given when the screen was launched. Codes not
        // listed here only reach the super call above.
        switch (requestCode) {
            // Payment flow result. The mode is read from the returned intent and defaults to
            // manage-payment when there is no data.
            case PAYMENT_OPTIONS_ACTIVITY: {
                IFOPActivity.FOPActivityMode mode = IFOPActivity.FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE;
                if (data != null) {
                    mode = IFOPActivity.FOPActivityMode.findByValue(data.getIntExtra(FOPActivity2.MODE, IFOPActivity.FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE.value));
                }
                // On OK only the account-requirements mode reports back. It needs the payment id
                // to resolve to a stored payment and the account JSON to parse; a parse error is
                // printed and the callback is skipped.
                if (resultCode == RESULT_OK) {
                    if (mode == IFOPActivity.FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE
                            && data.hasExtra(FOPActivity2.ACCT_PAYMENT_ID)
                            && data.hasExtra(FOPActivity2.WS_MOBILE_ACCT_JSON)) {
                        long paymentId = data.getLongExtra(FOPActivity2.ACCT_PAYMENT_ID, -1);
                        PaymentObj paymentObj = new DbProvider(this).getPaymentObjById(paymentId);
                        Ws_MobileAccount account = null;
                        try {
                            account = GsonUtils.fromJson(data.getStringExtra(FOPActivity2.WS_MOBILE_ACCT_JSON), Ws_MobileAccount.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (paymentOptionsCallback != null && paymentObj != null && account != null) {
                            paymentOptionsCallback.onAccountRequirementsSelected(account, paymentObj,
                                    data.getBooleanExtra(CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION, false));
                        }
                    }
                } else {

                    // Any non-OK return in manage mode applies the stored default payment to the
                    // current job again, and the callback is then told which mode came back.
                    if (mode == IFOPActivity.FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE) {
                        // In any case was set default payment
                        if (getReservation() != null && getReservation().getJobObj() != null) {
                            getReservation().setDefaultPayment(this);
                        }
                    }
                    if (paymentOptionsCallback != null) {
                        paymentOptionsCallback.onFOPActivityBack(mode);
                    }
                }

            }
            break;
            // A non-OK summary return resets to a new reservation. The existing comment marks the
            // fall-through into the job-list case, which acts only on RESULT_OK.
            case RESERVATION_SUMMARY_ACTIVITY: {
                if (resultCode != RESULT_OK) {
                    resetReservation();
                }
            }
            // falls through: a job returned from the summary is handled like one from the job list
            case JOB_LIST_ACTIVITY: {
                // if return with specified reservation, load it and set on reservation map

                if (resultCode == RESULT_OK) {
                    int jobId = -1;
                    if (data != null) {
                        jobId = data.getIntExtra("JOB_ID", -1);
                    }

                    // A positive job id is loaded for the current customer. REORDER_RIDE and
                    // REORDER_RIDE_BACK store a clone (the second made by cloneReservationBack)
                    // for onResumeFragments to apply. PREVIOUS_JOB sets it without the job-list
                    // flag; otherwise it is set as a job-list ride and the map fragment's UI is
                    // reset to it.
                    if (jobId > 0) {
                        // in case if user want to reorder reservation, cloned reservation add to properly activity
                        // previous_rides -> after select ride in job_list

                        // load it and set on reservation map via ReservationActivity
                        Reservation res = new DbProvider(this).getReservation(jobId, AppState.getCurrentProfile(this, false).getCustId());
                        if (res != null) {
                            if (data.getBooleanExtra("REORDER_RIDE", false)) {
                                reorderRideReservation = res.cloneReservation(this);
                            } else if (data.getBooleanExtra("REORDER_RIDE_BACK", false)) {
                                reorderRideReservation = res.cloneReservationBack(this);
                            } else if (data.getBooleanExtra("PREVIOUS_JOB", false)) {
                                setReservation(res, false);
                            } else {
                                setReservation(res, true);
                                if (getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG) != null)
                                    ((ReservationMapFragment) getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG)).resetReservationFragmentUI(res);
                            }
                        }
                    } else if (getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG) == null) {
                        // if reservation not loaded, create new empty
                        resetReservation();
                    }
                }

            }
            break;
            // With the account-logic flag and a signed-in profile, the reservation is kept unless
            // the profile screen reports a sign in or sign up. Otherwise the map fragment
            // refreshes, the shuttle observer removed in onStop is registered again, and
            // checkShuttleMode works out the mode again.
            case PROFILE_ACTIVITY: {
                if (resultCode == RESULT_OK) {

                    if (com.sellarel.jlimomapprototype.Config.getIsAccountETGLogic() && getReservation() != null && getReservation().getJobObj() != null && AppState.getCurrentProfile(this, false) != null && AppState.getCurrentProfile(this, false).getCustId() > 0) {
                        // ETG logic: stay in Reservation activity without refreshing reservation
                        if (data.getBooleanExtra("CUSTOMER_SIGN_IN_SUGN_UP", false)) {
                            resetReservation();
                        }
                    } else {
                        reservationMapFragment.refreshReservation();
                        viewModel.isEnableShuttleMode().observe(this, observer);
                        viewModel.checkShuttleMode();
                    }
                }
            }
            break;
            case AUTOCOMPLETE_WEB_ACTIVITY: {

                // A cancelled result, or one without the address extra, is ignored.
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("AUTOCOMPLETE_WEB_ACTIVITY_RESULT_STRING_IDENTIFIER")) {

                        // The address JSON is parsed off the main thread and handed to the map
                        // fragment on the main thread with the search session's figures it
                        // carries. A parse failure is only logged.
                        Observable
                                .fromCallable(() -> GsonUtils.fromJson(data.getStringExtra("AUTOCOMPLETE_WEB_ACTIVITY_RESULT_STRING_IDENTIFIER"), Ws_Address.class))
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        addr -> reservationMapFragment.pushAddressFromAutocompleteView(addr, data.getStringExtra("AUTOCOMPLETE_WEB_ACTIVITY_RESULT_STRING_IDENTIFIER")),
                                        err -> Logger.print(TAG, "Can not parse address from web autocomplete")
                                );

                    }
                }
            }
            break;

        }
    }

    /**
     * Stores the callback and opens FOPActivity2 in manage-payment mode. The result comes back
     * under PAYMENT_OPTIONS_ACTIVITY.
     */
    @Override
    public void openPaymentActivity(String acctName, boolean selectPaymentForAccount, boolean continueRequestingCarAfterFinish, PaymentOptionsCallback_v2 callback) {
        this.paymentOptionsCallback = callback;
        Bundle args = new Bundle();
        args.putInt(FOPActivity2.MODE, IFOPActivity.FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE.value);
        ActivityUtils.startActivity(this, FOPActivity2.class, args, true, PAYMENT_OPTIONS_ACTIVITY);

    }

    /**
     * Uses the plain add-card mode unless either gateway flag in the init parameters is on, in
     * which case the gateway mode is used. With an account, its JSON and the optional security and
     * amount-verification objects go along as extras. Without one, only the mode and a continue
     * flag of true are sent. Both paths store the callback first.
     */
    @Override
    public void openCreditCardEditorForAccount(Ws_MobileAccount acct, PaymentOptionsCallback_v2 callback, CCAmtVerify ccAmtVerify, PayricAdditionalSecurityObj additionalSecurityObj) {
        if (acct != null) {
            this.paymentOptionsCallback = callback;
            Bundle args = new Bundle();
            IFOPActivity.FOPActivityMode mode = ((!AppState.getInitParameters(this).isUsePayrixCcGateway() && !AppState.getInitParameters(this).isUseReactPaymentForm())
                ? IFOPActivity.FOPActivityMode.ADD_CREDIT_CARD_FOR_ACCOUNT_MODE
                : IFOPActivity.FOPActivityMode.ADD_PAYRIX_CC_GATEWAY_MODE);
            args.putInt(FOPActivity2.MODE, mode.value);
            args.putString(FOPActivity2.WS_MOBILE_ACCT_JSON, GsonUtils.toGsonString(acct));
            if (additionalSecurityObj != null) {
                args.putBoolean(CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION, additionalSecurityObj.getContinueReservationProcess());
                args.putString(FOPActivity2.PAYRIX_WS_PAYMENT, GsonUtils.toGsonString(additionalSecurityObj.getWsPayment()));
            }
            if (ccAmtVerify != null) {
                args.putString(FOPActivity2.PAYRIX_CC_AMT_VERIFICATION, GsonUtils.toGsonString(ccAmtVerify));
            }
            ActivityUtils.startActivity(this, FOPActivity2.class, args, true, PAYMENT_OPTIONS_ACTIVITY);
        } else {
            this.paymentOptionsCallback = callback;
            Bundle args = new Bundle();
            args.putBoolean(CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION, true);
            IFOPActivity.FOPActivityMode mode = ((!AppState.getInitParameters(this).isUsePayrixCcGateway() && !AppState.getInitParameters(this).isUseReactPaymentForm())
                ? IFOPActivity.FOPActivityMode.ADD_CREDIT_CARD_FOR_ACCOUNT_MODE
                : IFOPActivity.FOPActivityMode.ADD_PAYRIX_CC_GATEWAY_MODE);
            args.putInt(FOPActivity2.MODE, mode.value);
            ActivityUtils.startActivity(this, FOPActivity2.class, args, true, PAYMENT_OPTIONS_ACTIVITY);
        }
    }

    /**
     * Opens the account-requirements mode for one account id. The OK path in onActivityResult
     * hands the chosen payment and account back to the callback, together with
     * continueAfterSuccess.
     */
    @Override
    public void showAccountRequirementsPage(String accountDispId, boolean continueAfterSuccess, PaymentOptionsCallback_v2 callback) {
        this.paymentOptionsCallback = callback;
        Bundle args = new Bundle();
        args.putString(FOPActivity2.ACCT_NAME, accountDispId);
        args.putBoolean(CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION, continueAfterSuccess);
        IFOPActivity.FOPActivityMode mode = IFOPActivity.FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE;
        args.putInt(FOPActivity2.MODE, mode.value);
        ActivityUtils.startActivity(this, FOPActivity2.class, args, true, PAYMENT_OPTIONS_ACTIVITY);
    }


    @Override
    public void showJobMap(Reservation reservation) {
        //no show static map
        Logger.print(TAG, "showJobMap was called");
    }

    /**
     * Time in milliseconds of the last summary launch, used to drop launches that come within 2.5
     * seconds of each other.
     */
    private Long lastTimeReservationSummaryActivityHasBeenCalled = 0L;

    /**
     * Ignored while the summary fragment is visible. The launch waits 500 ms and then runs only if
     * more than 2500 ms have passed since the last one; calls at 0 and 1000 ms launch once, at 500
     * ms. The result returns under RESERVATION_SUMMARY_ACTIVITY, and if the init parameters ask to
     * close after finalize, this activity finishes right after.
     */
    @Override
    public void openSummary(Reservation reservation) {
        Logger.print(TAG, "openSummary was called");
        if (getSupportFragmentManager().findFragmentByTag(ReservationSummaryFragment.TAG) != null
                && getSupportFragmentManager().findFragmentByTag(ReservationSummaryFragment.TAG).isVisible()) {
            return;
        }

        final Reservation reservationObj = reservation;
        handler.postDelayed(() -> {
            if ((System.currentTimeMillis() - lastTimeReservationSummaryActivityHasBeenCalled) > 2500l) {
                lastTimeReservationSummaryActivityHasBeenCalled = System.currentTimeMillis();
                Bundle args = new Bundle();
                args.putInt("JOB_ID", reservationObj.getJobId());
                args.putInt("CUST_ID", reservationObj.getCustId());
                ActivityUtils.startActivity(this, ReservationSummaryActivity.class, args, true, RESERVATION_SUMMARY_ACTIVITY);
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                if (AppState.getInitParameters(this).isCloseAppAfterFinalize())
                    finish();

            }
        }, 500);

    }

    /**
     * A second call while the fragment is visible is ignored. The fragment is added over the map
     * container with a back-stack entry, so system back pops it.
     */
    @Override
    public void openMiscCharge(Reservation reservation, boolean forSaveDialog) {

        if (getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG) != null
                && getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG).isVisible()) {
            return;
        }
        MiscChargeOptionsFragment frag = (MiscChargeOptionsFragment) AppFragmentFactory.getMiscChargeOptionFragment(reservation, forSaveDialog);
        getSupportFragmentManager().beginTransaction().add(R.id.reservation_fragment, frag, MiscChargeOptionsFragment.TAG).addToBackStack(MiscChargeOptionsFragment.TAG).commit();
    }

    /**
     * The profile result returns under PROFILE_ACTIVITY, and the drawer closes after a 300 ms
     * delay.
     */
    @Override
    public void onCustNameClicked() {
        ActivityUtils.startActivity(this, ProfileActivity.class, new Bundle(), true, PROFILE_ACTIVITY);
        handler.postDelayed(() -> navigationDrawerFragment.closeDrawer(), 300);

    }

    /**
     * Selected charges are handed straight to the attached map fragment, which keeps them on the
     * reservation it shows.
     */
    @Override
    public void onMiscChargesAccepted(List<Ws_MiscCharge> selected, boolean forSaveDialog) {
        ((ReservationMapFragment) getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG)).setMiscChargesSelected(selected, forSaveDialog);
    }

    @Override
    public void showBackButton(boolean show) {

        navigationDrawerFragment.showBackButton(show);

    }


    /**
     * Prefers an icon file loaded at 150 dp square and falls back to the recoloured phone
     * drawable. When the init parameters hide the call icon, the blank drawable is used instead,
     * so this method decides the final look of the first menu item.
     */
    private void setMenuItemIcon() {
        Bitmap btm = IconUtils.loadIcon(getApplicationContext(), "call_dispatcher_icon.png", (int) DisplayUtils.dp2pixel(this, 150), (int) DisplayUtils.dp2pixel(this, 150), IconUtils.ScaleMode.EXACTLY);
        if (AppState.getInitParameters(this).isShowCallBaseIconOnMainScreen()) {
            if (btm != null) {
                menu.getItem(0).setIcon(new BitmapDrawable(btm));
            } else {
                menu.getItem(0).setIcon(IconUtils.recolorIcon(getApplicationContext(), R.drawable.phonenumber_icon));
            }
        } else {
            menu.getItem(0).setIcon(R.drawable.white_rectangle);
        }

    }


    /**
     * Creates a new reservation and resets the map UI. If the customer's default payment is an
     * account, or belongs to a parent account with a non-blank id, that account id is stored on
     * the reservation and the account info reloaded from the server. Example: a default card with
     * a parent account id uses that parent's account record. The held map fragment then takes the
     * reservation and checks for active rides.
     */
    @Override
    public void resetReservation() {
        Reservation reservation = Reservation.createNewReservation(this);
        setReservation(reservation, false);
        if (getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG) != null)
            ((ReservationMapFragment) getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG)).resetReservationFragmentUI(reservation);
        if (reservation != null) {
            DbProvider dbProvider = new DbProvider(this);
            PaymentObj paymentObj = dbProvider.getDefaultPayment(reservation.getCustId());
            String accdispId = null;
            if (paymentObj != null) {
                if (PaymentUtils.isAccount(paymentObj.getPaymentType())) {
                    accdispId = paymentObj.getDisplayStr();
                } else if (paymentObj.getParentAcctDispId() != null
                        && !paymentObj.getParentAcctDispId().trim().isEmpty()) {
                    accdispId = paymentObj.getParentAcctDispId();
                    paymentObj = dbProvider.getPaymentAcct(reservation.getCustId(), accdispId, null);

                }
                if (accdispId != null && paymentObj != null) {
                    reservation.setAccountDispId(accdispId);
                    PaymentUtils.loadAccountInfoFromServer(this, paymentObj);

                }
            }
        }
        reservationMapFragment.setReservation(reservation);
        reservationMapFragment.checkForActiveRides(reservation);
    }

    /**
     * Same steps as the overload without arguments, but against the fragment passed in, so a
     * fragment can reset itself even when it is not the one held in reservationMapFragment.
     */
    @Override
    public void resetReservation(ReservationMapFragment fragment) {


        Reservation reservation = Reservation.createNewReservation(this);
        setReservation(reservation, false);
        fragment.resetReservationFragmentUI(reservation);
        if (reservation != null) {
            DbProvider dbProvider = new DbProvider(this);
            PaymentObj paymentObj = dbProvider.getDefaultPayment(reservation.getCustId());
            String accdispId = null;
            if (paymentObj != null) {
                if (PaymentUtils.isAccount(paymentObj.getPaymentType())) {
                    accdispId = paymentObj.getDisplayStr();
                } else if (paymentObj.getParentAcctDispId() != null
                        && !paymentObj.getParentAcctDispId().trim().isEmpty()) {
                    accdispId = paymentObj.getParentAcctDispId();
                    paymentObj = dbProvider.getPaymentAcct(reservation.getCustId(), accdispId, null);

                }
                if (accdispId != null && paymentObj != null) {
                    reservation.setAccountDispId(accdispId);
                    PaymentUtils.loadAccountInfoFromServer(this, paymentObj);

                }
            }
        }
        fragment.setReservation(reservation);
        fragment.checkForActiveRides(reservation);
    }

    /**
     * Messages that are null or blank show nothing, and a missing or empty title falls back to
     * "Error".
     */
    @Override
    public void showMessage(String title, String message) {
        if (message != null && !message.trim().isEmpty()) {
            if (title != null && !title.isEmpty()) {

                (new MessageDialog(this)).show(title, message);
            } else {
                (new MessageDialog(this)).show("Error", message);
            }
        }
    }

    /**
     * Hiding and showing the action bar both go through setMapMoving, which slides the toolbar
     * instead of using the system action bar.
     */
    public void hideActionBar() {
        setMapMoving(true);
    }

    public void showActionBar() {
        setMapMoving(false);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public void openJobList() {
        // Clears the job-list flag before opening the list; a chosen job sets it again through
        // onActivityResult.
        isFromJobList = false;
        ActivityUtils.startActivity(this, JobListActivity.class, null, true, JOB_LIST_ACTIVITY);
    }

    /**
     * progress bar methods
     */

    @Override
    public synchronized void showProgress() {
        // Only the change from 0 to 1 shows the bar, and nested calls just add to the count. The
        // visibility change is posted, so callers on any thread reach the UI thread.
        Logger.print(TAG, "showProgress counter is " + progressCounter);
        if (++progressCounter == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.print(TAG, "showing progress");
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public synchronized void hideProgress(boolean force) {
        // Each call takes one off the count and hides the bar at 0 or below, while force hides at
        // once. The count is then set to 0 so extra hides cannot leave it negative. Example: show,
        // show, hide keeps the bar visible, and a second hide removes it.
        Logger.print(TAG, "hideProgress counter is " + progressCounter);
        if (force || --progressCounter <= 0) {
            progressCounter = 0;
            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.print(TAG, "hiding progress");
                                    progressBar.setVisibility(View.GONE);

                                }
                            }

            );
        }


    }

    @Override
    public void hideProgress() {
        hideProgress(false);
    }

    @Override
    public void setProgressWhiteColor() {
        // Colour changes are posted, so they apply on the UI thread after any pending show or
        // hide.
        handler.post(() -> {
            progressBar.setSmoothProgressDrawableColor(ContextCompat.getColor(this, R.color.white));
        });

    }

    @Override
    public void setProgressCompanyColor() {
        handler.post(() -> {
            progressBar.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.company_colors));
        });
    }

    /**
     * Actionbar title methods
     *
     * @param title
     * @param args
     */
    public void setActionBarTitle(String title, Object... args) {
        // Formats the title through ToolbarLayout with the arguments. Unlike the one-argument
        // version, it does not change the drawer lock or the menu.
        toolbarLayout.setActionBarTitle(title, args);

    }

    /**
     * Toolbar slide animator, kept so that a new slide cancels one still in progress.
     */
    private ValueAnimator valueAnimator;

    /**
     * Animates the toolbar's top margin for 200 ms from its current value: to minus its height
     * while the map moves, and back to 0 otherwise. A 56-pixel toolbar goes from 0 to -56.
     * Starting from the current margin lets a reversal continue smoothly.
     */
    public void setMapMoving(boolean mapMoving) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        float currentValue = params.topMargin;
        float newValue = DisplayUtils.dp2pixel(this, 0);
        if (mapMoving) {
            // Toolbar moves up by its height (hiding it off-screen) by
            // making topMargin a negative value.
            newValue = -toolbarLayout.getHeight();
        }


        // Animate top margin to the new value via value animator.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ObjectAnimator.ofFloat(currentValue, newValue);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedTopMargin = (float) valueAnimator.getAnimatedValue();
                // The layout params are read again on each frame and set back, so the next layout
                // pass picks up the new margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
                params.setMargins(params.leftMargin, (int) animatedTopMargin, params.rightMargin, params.bottomMargin);
                toolbarLayout.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }


    /**
     * Dismissing does nothing. OK opens the profile screen, whose result returns under
     * PROFILE_ACTIVITY.
     */
    @Override
    public void handleNoProfileOnDevice() {

        (new MessageOkDialog(this))
                .setDialogTitle("Warning")
                .setDialogMessage("You are not registered user for this application. Would you like to login or create new profile?")
                .setDialogOkButtonText("Login or create profile")
                .show(new MessageOkDialog.Callback() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onOk() {
                        Bundle args = new Bundle();
                        ActivityUtils.startActivity(ReservationActivity.this, ProfileActivity.class, args, true, PROFILE_ACTIVITY);
                    }
                });

    }

    /**
     * Marks the reservation as cloned and makes it current. The held fragment receives it before
     * it is replaced by a new map fragment built for it, under the same tag and container.
     */
    public void reorderRide(final Reservation res) {
        Logger.print(TAG, "startReorderRideProcess was called");
        res.setCloned(true);
        setReservation(res, false);
        reservationMapFragment.setReservation(getReservation());
        reservationMapFragment = AppFragmentFactory.getReservationMapFragment(
                true,
                getReservation());

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.view_fade_in,
                        R.anim.view_fade_out
                )
                .replace(R.id.reservation_fragment, reservationMapFragment, ReservationMapFragment.TAG)
                .commit();

    }

    /**
     * Devices without telephony get a message showing the number instead, such as "Your device
     * does not support phone calls. Driver phone number is …". Otherwise DeviceUtils dials. When
     * it reports a missing permission, that permission is requested and, once granted, the call is
     * retried without a second check; a refusal shows a warning.
     */
    private void callPhoneNumber(String phoneNumber, String callFor) {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            showMessage("Call " + callFor, "Your device does not support phone calls. " + callFor
                    + " phone number is " + phoneNumber);
        } else {
            DeviceUtils.callNumber(this, phoneNumber, new DeviceUtils.CallNumberCallback() {
                @Override
                public void onPermissionRequired(String permission) {
                    onRequestPermissions(
                            new String[]{permission},
                            new RequestPermissionsCallback() {
                                @Override
                                public void onPermissionsGranted() {
                                    DeviceUtils.callNumberNoPermissionsCheck(ReservationActivity.this, phoneNumber);
                                }

                                @Override
                                public void onPermissionsRejected(List<PermissionInfo> permissions) {
                                    showMessage("Warning", "Unable to make a call without permission");
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * The public overload always labels the call as a dispatcher call in the no-telephony message.
     */
    @Override
    public void callPhoneNumber(String phoneNumber) {
        callPhoneNumber(phoneNumber, "Dispatcher");
    }

    /**
     * Lets Dagger inject the fragments hosted here.
     */
    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return dispatchingAndroidInjector;
    }

    private Context getContext() {
        return this;
    }

    /**
     * Shuttle-mode observer built in onCreate. It is kept as a field so onStop can remove it and
     * the profile result can add the same instance back.
     */
    private Observer<Boolean> observer;

    /**
     * Container that holds the map and misc-charge fragments; it is the id other code uses to
     * place the main fragment.
     */
    @Override
    public int getMainFragmentId() {
        return R.id.reservation_fragment;
    }

}
