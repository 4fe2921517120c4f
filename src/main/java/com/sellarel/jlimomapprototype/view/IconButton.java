package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.IconUtils;

/**
 * A button showing one of the company's icons, by file name.
 */
public class IconButton extends AppCompatImageButton {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An icon that was not downloaded shows as the placeholder.
     */
    public void setIcon(String iconName) {
        Bitmap icon = IconUtils.loadIcon(getContext(), iconName);
        if (icon != null) {
            setImageBitmap(icon);
        } else {
            setImageResource(R.drawable.icon_placeholder);
        }
    }
}
