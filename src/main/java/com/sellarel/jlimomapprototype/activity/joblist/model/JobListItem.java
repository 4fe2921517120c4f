package com.sellarel.jlimomapprototype.activity.joblist.model;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;

/**
 * A row of the job list: a trip, or a section header (no job, a title).
 */
public class JobListItem {
    private final int id;
    private final String title;
    private final Reservation job;

    public JobListItem(Reservation job) {
        this.id = job.getJobId();
        this.title = null;
        this.job = job;
    }

    public JobListItem(int id, String title) {
        this.id = id;
        this.title = title;
        this.job = null;
    }

    /**
     * The trip; null for a header.
     */
    public Reservation getJob() {
        return job;
    }

    public String getTitle() {
        return title;
    }
}
