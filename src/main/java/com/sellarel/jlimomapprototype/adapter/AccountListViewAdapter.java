/*
 * Shows Ws_MobileAccount items in the platform's single-line row layout, replacing each row's
 * default toString text with the account's name.
 */
package com.sellarel.jlimomapprototype.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.List;

/**
 * Rows of company accounts, by account name.
 */
public class AccountListViewAdapter extends ArrayAdapter<Ws_MobileAccount> {

    public AccountListViewAdapter(Context context, List<Ws_MobileAccount> accounts) {
        super(context, android.R.layout.simple_list_item_1, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row; with this layout the whole row is the text
        // view, so the cast holds and the text it set is then overwritten.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getAcctName());
        return view;
    }
}
