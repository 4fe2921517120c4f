/*
 * Holds one section of the job list: its JobListGroupType and its rows, which start as an empty
 * list.
 */
package com.sellarel.jlimomapprototype.activity.joblist.model;

import java.util.ArrayList;
import java.util.List;

public class JobListGroup {
    private final JobListGroupType type;
    private List<JobListItem> items = new ArrayList<>();

    public JobListGroup(JobListGroupType type) {
        this.type = type;
    }

    public JobListGroupType getType() {
        return type;
    }

    public List<JobListItem> getItems() {
        return items;
    }

    /**
     * Keeps the given list itself, so a later addItem adds to the caller's list.
     */
    public void setItems(List<JobListItem> items) {
        this.items = items;
    }

    public void addItem(JobListItem item) {
        items.add(item);
    }
}
