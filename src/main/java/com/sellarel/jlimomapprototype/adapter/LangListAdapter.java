/*
 * Feeds a spinner with Ws_Language items, labelling each row with the language's name in both the
 * closed view and the drop-down; both paths share one helper, so the two always read the same.
 */
package com.sellarel.jlimomapprototype.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellarel.ws.obj.Ws_Language;

import java.util.List;

/**
 * The languages of the spinner, each shown by its name.
 */
public class LangListAdapter extends ArrayAdapter<Ws_Language> {

    public LangListAdapter(Context context, List<Ws_Language> languages) {
        super(context, android.R.layout.simple_spinner_item, languages);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView showName(TextView view, int position) {
        // The base adapter has already set the item's toString text; it is replaced here by the
        // name.
        view.setText(getItem(position).getName());
        return view;
    }
}
