/*
 * Stacks an icon that fills the frame and a count label pinned to its bottom right corner. Icons
 * and both background colours live in fields. Each setter that touches them, and setSelected too,
 * ends in refreshState, which recomputes the shown icon and background from the current fields.
 * The setters can therefore be called in any order, and the last values win. The count label is
 * independent of selection and starts hidden.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ws.obj.Ws_Value;

/**
 * A square option icon with its count in a corner. Selected, it shows its selected icon on the
 * selected background, unless it is told to ignore the selected state.
 */
public class SettingView extends FrameLayout {
    private final ImageView iconView;
    private final TextView amountView;
    private Bitmap icon;
    private Bitmap iconSelected;
    /**
     * Colours stay 0, which is fully transparent, until set.
     */
    private int backgroundColor;
    private int backgroundColorSelected;
    /**
     * When true, the view looks unselected even while isSelected() is true.
     */
    private boolean ignoreSetState = false;

    public SettingView(Context context) {
        // refreshState is not called here, so the icon stays empty until the first setter runs.
        super(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        amountView = new TextView(context);
        amountView.setVisibility(GONE);
        addView(amountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        refreshState();
    }

    public void setIconSelected(Bitmap iconSelected) {
        this.iconSelected = iconSelected;
        refreshState();
    }

    public void setViewBackgroundColor(int color) {
        this.backgroundColor = color;
        refreshState();
    }

    public void setBackgroundColorSelected(int color) {
        this.backgroundColorSelected = color;
        refreshState();
    }

    public void setAmountBackgroundColor(int color) {
        amountView.setBackgroundColor(color);
    }

    public void setAmountTextColor(int color) {
        amountView.setTextColor(color);
    }

    public void setIgnoreSetState(boolean ignoreSetState) {
        this.ignoreSetState = ignoreSetState;
        refreshState();
    }

    /**
     * The count in the corner; null shows none.
     */
    public void setValue(Ws_Value value) {
        amountView.setVisibility(value == null ? GONE : VISIBLE);
        amountView.setText(value == null ? "" : String.valueOf(value.getInt()));
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass is updated first, so isSelected() inside refreshState already returns the
        // new value.
        super.setSelected(selected);
        refreshState();
    }

    private void refreshState() {
        // For example, a selected view with ignoreSetState true counts as unselected and shows the
        // plain icon on the plain background.
        boolean selected = isSelected() && !ignoreSetState;
        // A selected view without a selected icon keeps its plain icon but still takes the
        // selected background.
        Bitmap shown = selected && iconSelected != null ? iconSelected : icon;
        if (shown != null) {
            iconView.setImageBitmap(shown);
        } else {
            // With no icon set at all, the placeholder shows instead of an empty frame.
            iconView.setImageResource(com.sellarel.jlimomapprototype.R.drawable.icon_placeholder);
        }
        // This is the View's own setter. setViewBackgroundColor only stores the unselected colour
        // that is used here.
        setBackgroundColor(selected ? backgroundColorSelected : backgroundColor);
    }
}
