/*
 * Cancels a job's notifications by scanning the active notifications and cancelling each one whose
 * id equals the job id, passing its tag so tagged and untagged ones both go.
 */
package com.sellarel.jlimomapprototype.utils.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import javax.inject.Inject;

/**
 * A job's notifications carry the job id as their id (with any tag).
 */
public class JLimoNotificationManager implements IJLimoNotificationManager {
    private final Context context;

    @Inject
    public JLimoNotificationManager(Context context) {
        this.context = context;
    }

    @Override
    public void removeAllNotificationsForJob(int jobId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's posted notifications; with none active
        // nothing is cancelled.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == jobId) {
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }
}
