package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A button that shows an icon.
 */
public class IconButton extends AppCompatImageButton {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
