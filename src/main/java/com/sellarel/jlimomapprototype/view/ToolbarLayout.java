package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;

/**
 * The screens' top bar: the toolbar (R.id.general_toolbar) with the screen's title over it.
 */
public class ToolbarLayout extends RelativeLayout {
    private final TrTextView titleTv;

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.toolbar_layout, this);
        titleTv = (TrTextView) findViewById(R.id.toolbar_title_tv);
    }

    /**
     * Null clears the title.
     */
    public void setActionBarTitle(String title) {
        titleTv.setTrText(title == null ? "" : title);
    }
}
