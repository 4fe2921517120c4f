package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sellarel.jlimomapprototype.R;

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
}
