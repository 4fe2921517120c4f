/*
 * Shows the privacy policy page and handles the user's answer to it. On init or refresh it shows
 * the policy URI when a connection is available, or a no-internet state otherwise. Agreeing sets
 * the charge-agree flag on the stored profile and saves it, and declining logs out remotely and
 * closes the page. Work runs on computation threads and results come back on the main thread. All
 * subscriptions sit in one composite that is cleared on pause.
 */
package com.sellarel.jlimomapprototype.fragment.profile.privacypolicy;

import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.ws.obj.profile.Ws_Profile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class PrivacyPolicyFragmentPresenter implements PrivacyPolicyFragmentContract.Presenter {

    private static final String TAG = PrivacyPolicyFragmentPresenter.class.getSimpleName();

    private final PrivacyPolicyFragmentContract.View view;
    private final UserDataSource userDataSource;
    private final AppLocalDataSource appLocalDataSource;
    /**
     * Cleared in onPause, which disposes the pending save or logout but leaves the composite
     * usable for later clicks.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Inject
    public PrivacyPolicyFragmentPresenter(PrivacyPolicyFragmentContract.View view,
                                          UserDataSource userDataSource,
                                          AppLocalDataSource appLocalDataSource) {
        this.view = view;
        this.userDataSource = userDataSource;
        this.appLocalDataSource = appLocalDataSource;
    }

    @Override
    public void onPause() {
        compositeDisposable.clear();
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns true only when a profile is stored and its customer id is positive, so an id of
        // 0 gives false.
        return userDataSource.fetchUserProfile() != null && userDataSource.fetchUserProfile().getCustId() > 0;
    }

    @Override
    public void init() {
        showPrivacyPolicy();
    }

    @Override
    public void onRefreshClicked() {
        showPrivacyPolicy();
    }

    @Override
    public void onAgreeButtonClicked() {
        Ws_Profile profile = userDataSource.fetchUserProfile();
        profile.setChargeAgree(true);

        view.showProgress("Save Profile");
        // On success the saved result goes to processProfile, and on error the progress is hidden
        // and the message shown.
        Disposable disposable = userDataSource.saveProfile(profile)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::processProfile,
                        throwable -> {
                            view.hideProgress();
                            view.showError(throwable.getMessage());
                        });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onDeclineButtonClicked() {
        Disposable disposable = userDataSource.remoteLogout()
                .subscribeOn(Schedulers.computation())
                .doOnSubscribe(d -> view.showProgress("decline privacy policy"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> view.closePrivacyPolicyView(), throwable -> {
                    // A failed remote logout still clears the local session and closes the page,
                    // so the page closes on either path.
                    userDataSource.logoutLocal();
                    Logger.print(TAG, "can not remoteLogout");
                    view.hideProgress();
                    view.closePrivacyPolicyView();
                });
        compositeDisposable.add(disposable);
    }

    private void showPrivacyPolicy() {
        if (appLocalDataSource.isInternetConnectionAvailable()) {
            view.showPrivacyPolicyPageWithPath(appLocalDataSource.getPrivacyPolicyUri());
        } else {
            view.showNoInternetConnection();
        }
    }
}
