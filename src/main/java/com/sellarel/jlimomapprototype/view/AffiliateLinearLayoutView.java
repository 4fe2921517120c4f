/*
 * Builds a vertical column with one Switch per affiliate preference item. Each switch is labelled
 * with the affiliate's name and starts from the item's use flag. Toggling a switch writes the new
 * state into that same item, then hands the whole list object to the registered callback. The
 * callback therefore sees every item's current state, not only the one that changed. The view
 * keeps no copy: the items passed to setAffiliates are the ones edited. A customer without a
 * profile sees a translated message instead of switches.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.sellarel.ws.obj.affiliate.Ws_CustAffPrefItem;

import java.util.List;

/**
 * The customer's affiliate preferences: a switch per affiliate. Each change is reported with the
 * whole list, as changed.
 */
public class AffiliateLinearLayoutView extends LinearLayout {
    private AffiliateLinearLayoutCallback callback;

    public AffiliateLinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAffiliateLinearLayoutCallback(AffiliateLinearLayoutCallback callback) {
        this.callback = callback;
    }

    public void showNoProfileMessage() {
        // Clears any switches first, so the message replaces them rather than stacking under them.
        removeAllViews();
        TrTextView message = new TrTextView(getContext());
        message.setTrText("Create a profile to choose the affiliates that may serve your rides");
        addView(message);
    }

    /**
     * Null shows nothing.
     */
    public void setAffiliates(final List<Ws_CustAffPrefItem> items) {
        // Old rows go first, so a second call replaces the switches instead of appending to them.
        removeAllViews();
        if (items == null) {
            return;
        }
        for (final Ws_CustAffPrefItem item : items) {
            Switch affiliateSwitch = new Switch(getContext());
            affiliateSwitch.setText(item.getAffiliateName());
            // The checked state is set before the listener is attached, so filling the list never
            // fires the callback.
            affiliateSwitch.setChecked(item.isUseAffiliate());
            affiliateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The item itself is changed, so the list given to setAffiliates carries the
                    // new state.
                    item.setUseAffiliate(isChecked);
                    // Without a callback, changes stay only in the items.
                    if (callback != null) {
                        callback.onAffiliateListChanged(items);
                    }
                }
            });
            addView(affiliateSwitch);
        }
    }

    public interface AffiliateLinearLayoutCallback {
        void onAffiliateListChanged(List<Ws_CustAffPrefItem> custAffPrefItems);
    }
}
