/*
 * Flattens the job list's rows for a ListView, using two layouts: section headers, which are items
 * without a job, and trips. Rows are replaced as a whole by setItems. The view type, the enabled
 * state and the layout all come from whether getJob() is null.
 */
package com.sellarel.jlimomapprototype.activity.joblist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.joblist.model.JobListItem;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Section headers and trips of the job list; only trips can be tapped.
 */
class JobListAdapter extends BaseAdapter {
    /**
     * Values must stay below getViewTypeCount(), which is 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TRIP = 1;

    private final LayoutInflater inflater;
    /**
     * Medium date with short time, in the device locale.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private final List<JobListItem> items = new ArrayList<>();

    JobListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given list, so a caller changing its own list later does not change the rows
     * until the next call.
     */
    void setItems(List<JobListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JobListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle a header view only into a header and a trip view only
        // into a trip, so getView can reuse convertView without checking its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Items built with JobListItem(int, String) have no job and so render as headers.
        return items.get(position).getJob() == null ? TYPE_HEADER : TYPE_TRIP;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Needed for the ListView to ask isEnabled per row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers report disabled, so they cannot be tapped or selected.
        return getItemViewType(position) == TYPE_TRIP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobListItem item = items.get(position);
        Reservation job = item.getJob();
        if (job == null) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.job_list_header_item, parent, false);
            ((TextView) view.findViewById(R.id.job_list_header_tv)).setText(item.getTitle());
            return view;
        }
        // Date text is empty when there is no requested time. The status line is "#" plus the job
        // id, two spaces, and the status name with underscores turned into spaces; for example,
        // job 42 with a status named A_B shows "#42  A B".
        View view = convertView != null ? convertView : inflater.inflate(R.layout.job_list_item, parent, false);
        ((TextView) view.findViewById(R.id.job_list_item_date_tv)).setText(job.getReqDatetime() == null ? "" : dateFormat.format(job.getReqDatetime()));
        ((TextView) view.findViewById(R.id.job_list_item_status_tv)).setText("#" + job.getJobId() + "  " + job.getStatus().name().replace('_', ' '));
        return view;
    }
}
