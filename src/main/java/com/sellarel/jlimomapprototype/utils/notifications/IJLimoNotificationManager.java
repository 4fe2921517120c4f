package com.sellarel.jlimomapprototype.utils.notifications;

/**
 * The app's system notifications.
 */
public interface IJLimoNotificationManager {
    /**
     * Takes away every notification shown for the job.
     */
    void removeAllNotificationsForJob(int jobId);
}
