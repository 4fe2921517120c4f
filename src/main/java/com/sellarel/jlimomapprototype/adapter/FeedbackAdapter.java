/*
 * Binds Ws_MobileFeedback entries to inflated feedback_list_item rows. The list is held by
 * reference and read on every count, item and bind call, so changes to it appear when the list
 * view redraws.
 */
package com.sellarel.jlimomapprototype.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.ws.obj.Ws_MobileFeedback;

import java.text.DateFormat;
import java.util.List;

/**
 * The customer's feedback: type and date over the text. Shows the list it is given as it changes.
 */
public class FeedbackAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Medium date with short time in the device's default locale; one instance per adapter, used
     * only while binding rows.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    private final List<Ws_MobileFeedback> feedbackList;

    public FeedbackAdapter(Context context, List<Ws_MobileFeedback> feedbackList) {
        this.inflater = LayoutInflater.from(context);
        this.feedbackList = feedbackList;
    }

    @Override
    public int getCount() {
        return feedbackList.size();
    }

    @Override
    public Ws_MobileFeedback getItem(int position) {
        return feedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when entries are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both text views are rewritten below, so no text from its
        // earlier entry remains.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.feedback_list_item, parent, false);
        Ws_MobileFeedback feedback = feedbackList.get(position);
        // A missing creation time leaves only the type, followed by the two spaces.
        String date = feedback.getCreatedDtm() != null ? dateFormat.format(feedback.getCreatedDtm()) : "";
        ((TextView) view.findViewById(R.id.feedback_item_type_tv)).setText(feedback.getFeedbackType() + "  " + date);
        ((TextView) view.findViewById(R.id.feedback_item_text_tv)).setText(feedback.getFeedbackText());
        return view;
    }
}
