/*
 * Chains the launcher steps through callbacks: each step starts only from the previous one's
 * success, so they never overlap, and the order is migration, device id, the InitParam call,
 * languages, icon info, the icon downloads, the e-hail profile and finally the choice of screen.
 * Any task failure or InitParam error writes its text to status and ends the chain, leaving
 * nextScreen unset; a failed icon only skips that icon. nextScreen gets a single value, set only
 * at the very end.
 */
package com.sellarel.jlimomapprototype.view.viewmodels;

import android.content.Context;
import android.util.Base64;

import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sellarel.jlimomapprototype.activity.launcher.tasks.EHailProfileTask;
import com.sellarel.jlimomapprototype.activity.launcher.tasks.LauncherTask;
import com.sellarel.jlimomapprototype.activity.launcher.tasks.LoadLanguages;
import com.sellarel.jlimomapprototype.activity.launcher.tasks.MigrateTask;
import com.sellarel.jlimomapprototype.activity.launcher.tasks.UpdateIconInfo;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.data.local.repo.EhailProfileRepo;
import com.sellarel.jlimomapprototype.data.model.EHailProfile;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Icon;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.profile.Ws_EhailProfile;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Runs the launcher's steps one after the other: the legacy migration, the device id, the
 * company's settings, translations, icons and the e-hail profile; then names the first screen.
 */
public class LauncherActivityViewModel extends ViewModel {
    private static final String TAG = LauncherActivityViewModel.class.getSimpleName();

    public enum NextScreen {
        PROFILE, RESERVATION
    }

    private final Context context;
    private final EhailProfileRepo ehailProfileRepo;
    private final MutableLiveData<String> status = new MutableLiveData<>();
    private final MutableLiveData<NextScreen> nextScreen = new MutableLiveData<>();
    /**
     * Set by the first start(), so later calls return at once and the chain runs at most once per
     * ViewModel; it is never cleared, so start() does not run a stopped chain again.
     */
    private boolean started;

    @Inject
    public LauncherActivityViewModel(Context context, EhailProfileRepo ehailProfileRepo) {
        this.context = context;
        this.ehailProfileRepo = ehailProfileRepo;
    }

    /**
     * What the launcher is doing, or why it stopped.
     */
    public LiveData<String> getStatus() {
        return status;
    }

    public LiveData<NextScreen> getNextScreen() {
        return nextScreen;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Stays the status until a failure replaces it; success changes nextScreen, not status.
        status.setValue("Loading...");
        run(new MigrateTask(context), migrated -> {
            // A random UUID is made only when no id is stored, and the InitParam call sends this
            // id.
            if (DeviceUtils.getDeviceId(context) == null) {
                DeviceUtils.setDeviceId(context, UUID.randomUUID().toString());
            }
            loadInitParameters();
        });
    }

    private void loadInitParameters() {
        WsCall.call("InitParam", Collections.singletonMap("deviceId", DeviceUtils.getDeviceId(context)), Ws_InitParam.class,
                new WsCall.Callback<Ws_InitParam>() {
                    @Override
                    public void onSuccess(Ws_InitParam initParam) {
                        // Stored before the next tasks run, since finish reads these settings back
                        // from AppState.
                        AppState.setInitParameters(context, initParam);
                        // Languages, then icon info, then each icon, then the e-hail profile; the
                        // icon-info task's result is the list handed to downloadIcons.
                        run(new LoadLanguages(context), languages ->
                                run(new UpdateIconInfo(context), icons -> downloadIcons(icons, () ->
                                        run(new EHailProfileTask(context), LauncherActivityViewModel.this::finish))));
                    }

                    @Override
                    public void onError(String message) {
                        Logger.print(TAG, "init parameters: " + message);
                        // The service's message goes only to the log; the user sees a fixed text.
                        fail("Server unavailable. Please try again later");
                    }
                });
    }

    /**
     * Fetches and stores each icon in turn; an icon that fails is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    private void downloadIcons(Object icons, Runnable next) {
        // A null result counts as an empty list, so the chain goes straight on.
        List<Ws_Icon> queue = icons == null ? Collections.emptyList() : (List<Ws_Icon>) icons;
        if (queue.isEmpty()) {
            next.run();
            return;
        }
        final Ws_Icon icon = queue.get(0);
        // One icon per call: its request starts the next call for the sublist from its callback,
        // so downloads run one at a time; three icons make three requests, then next runs once.
        final List<Ws_Icon> rest = queue.subList(1, queue.size());
        WsCall.call("Icon", Collections.singletonMap("name", icon.getName()), Ws_Icon.class, new WsCall.Callback<Ws_Icon>() {
            @Override
            public void onSuccess(Ws_Icon downloaded) {
                try {
                    // A bad Base64 payload or a failed save is caught and logged like a failed
                    // request, and the queue moves on.
                    new DbProvider(context).saveIcon(downloaded, Base64.decode(downloaded.getData(), Base64.DEFAULT));
                } catch (Exception e) {
                    Logger.print(TAG, "icon " + icon.getName() + ": " + e.getMessage());
                }
                downloadIcons(rest, next);
            }

            @Override
            public void onError(String message) {
                Logger.print(TAG, "icon " + icon.getName() + ": " + message);
                downloadIcons(rest, next);
            }
        });
    }

    /**
     * A profile result is written to the repo first; any other result, such as null, is skipped
     * and the screen is still chosen.
     */
    private void finish(Object ehailProfile) {
        if (ehailProfile instanceof Ws_EhailProfile) {
            Ws_EhailProfile profile = (Ws_EhailProfile) ehailProfile;
            ehailProfileRepo.insertEhailProfile(new EHailProfile(profile.getCustId(), profile.getEhailId(),
                    profile.getPhoneNumber(), profile.getStatus()));
        }
        boolean profileRequired = AppState.getInitParameters(context).isRequireProfileForWork();
        // A custId of 0 or less counts as no profile.
        boolean noProfile = AppState.getCurrentProfile(context, false).getCustId() <= 0;
        // PROFILE only when the company demands a profile and none exists; every other case goes
        // to RESERVATION.
        nextScreen.setValue(profileRequired && noProfile ? NextScreen.PROFILE : NextScreen.RESERVATION);
    }

    private void fail(String message) {
        status.setValue(message);
    }

    /**
     * On failure next is never called, so the chain stops at this task with its message in status.
     */
    private void run(LauncherTask task, final Consumer<Object> next) {
        task.setLauncherTaskListener(new LauncherTask.LauncherTaskListener() {
            @Override
            public void onSuccess(Object result) {
                next.accept(result);
            }

            @Override
            public void onFail(String message) {
                fail(message);
            }
        });
        task.execute();
    }
}
