package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;

/**
 * The screens' top bar: the toolbar (R.id.general_toolbar) with the screen's title over it.
 */
public class ToolbarLayout extends RelativeLayout {
    private final TrTextView titleTv;
    private final ImageView leftIcon;
    private final ImageView centerIcon;

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.toolbar_layout, this);
        titleTv = (TrTextView) findViewById(R.id.toolbar_title_tv);
        leftIcon = (ImageView) findViewById(R.id.toolbar_left_icon_iv);
        centerIcon = (ImageView) findViewById(R.id.toolbar_center_icon_iv);
    }

    /**
     * Null clears the title.
     */
    public void setActionBarTitle(String title) {
        titleTv.setTrText(title == null ? "" : title);
        showCenterIcon();
    }

    /**
     * The title filled with the args; a null title clears it.
     */
    public void setActionBarTitle(String title, Object... args) {
        if (title == null) {
            setActionBarTitle(null);
        } else {
            titleTv.setFormatTrText(title, args);
        }
        showCenterIcon();
    }

    /**
     * The company's icons: one left of the title and one in its place while there is no title.
     * A null icon is not shown.
     */
    public void setCompanyIcons(Bitmap left, Bitmap center) {
        leftIcon.setImageBitmap(left);
        leftIcon.setVisibility(left == null ? View.GONE : View.VISIBLE);
        centerIcon.setImageBitmap(center);
        showCenterIcon();
    }

    private void showCenterIcon() {
        boolean noTitle = titleTv.getText() == null || titleTv.getText().length() == 0;
        centerIcon.setVisibility(noTitle && centerIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
    }
}
