/*
 * One startup step for the launcher. A subclass does its work in execute, then reports through the
 * listener from getLauncherTaskListener, with a result or a message. The listener is null until
 * setLauncherTaskListener is called, so it must be set before execute.
 */
package com.sellarel.jlimomapprototype.activity.launcher.tasks;

import android.content.Context;

/**
 * One step the launcher runs before the first screen; it reports to its listener when done.
 */
public abstract class LauncherTask {
    private final Context context;
    private LauncherTaskListener launcherTaskListener;

    public LauncherTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public LauncherTaskListener getLauncherTaskListener() {
        return launcherTaskListener;
    }

    public void setLauncherTaskListener(LauncherTaskListener launcherTaskListener) {
        this.launcherTaskListener = launcherTaskListener;
    }

    /**
     * Reports through the listener rather than returning a value, so it can finish asynchronously.
     */
    public abstract void execute();

    public interface LauncherTaskListener {
        void onSuccess(Object result);

        void onFail(String message);
    }
}
