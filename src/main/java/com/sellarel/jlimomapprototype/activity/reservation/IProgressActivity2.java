package com.sellarel.jlimomapprototype.activity.reservation;

/**
 * The main screen's progress bar and the overlay that blocks its views; both are counted, so each
 * show is undone by one hide.
 */
public interface IProgressActivity2 {
    void showProgress();

    void hideProgress();

    void hideProgress(boolean force);

    void setProgressWhiteColor();

    void setProgressCompanyColor();

    void blockChildViews(boolean block, boolean withAnimation, boolean force);
}
