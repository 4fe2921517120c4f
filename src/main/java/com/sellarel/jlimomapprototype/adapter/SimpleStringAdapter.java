/*
 * Lists StringListDlg.DialogItem entries in single-line rows; the base adapter shows each item's
 * toString text, so that method decides what a row reads.
 */
package com.sellarel.jlimomapprototype.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sellarel.jlimomapprototype.dialog.StringListDlg;

import java.util.List;

/**
 * Rows of StringListDlg: each shows its item's text.
 */
public class SimpleStringAdapter extends ArrayAdapter<StringListDlg.DialogItem> {
    public SimpleStringAdapter(Context context, List<StringListDlg.DialogItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
