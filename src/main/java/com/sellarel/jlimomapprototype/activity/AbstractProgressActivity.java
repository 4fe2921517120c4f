package com.sellarel.jlimomapprototype.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.view.TrTextView;

/**
 * A screen that covers its fragments with a progress layout and a message while it waits.
 */
public abstract class AbstractProgressActivity extends PermissionActivity {

    public abstract RelativeLayout getProgressLayout();

    public abstract TrTextView getProgressLayoutTV();

    public abstract FrameLayout getFragmentLayout();

    /**
     * May be null: the progress layout alone shows the wait.
     */
    public abstract ProgressBar getProgressBar();

    public void showProgress(String message) {
        getProgressLayoutTV().setTrText(message);
        getProgressLayout().setVisibility(View.VISIBLE);
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        getProgressLayout().setVisibility(View.GONE);
        if (getProgressBar() != null) {
            getProgressBar().setVisibility(View.GONE);
        }
    }
}
