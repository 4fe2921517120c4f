package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.IconUtils;

/**
 * An image view for an icon; a missing icon shows as the placeholder.
 */
public class IconView extends AppCompatImageView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(Bitmap icon) {
        if (icon != null) {
            setImageBitmap(icon);
        } else {
            setImageResource(R.drawable.icon_placeholder);
        }
    }

    /**
     * The downloaded icon of that name.
     */
    public void setIcon(String name) {
        setIcon(IconUtils.loadIcon(getContext(), name));
    }

    /**
     * The colour drawn behind the icon; a transparent one draws nothing.
     */
    public void setBackPaintColor(int color) {
        setBackgroundColor(Color.alpha(color) == 0 ? Color.TRANSPARENT : color);
    }
}
