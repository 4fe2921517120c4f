package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.sellarel.jlimomapprototype.font.RobotoTypefaceManager;

/**
 * A translated text view in the regular Roboto face, keeping the style set in the layout.
 */
public class TrRobotoTextView extends TrTextView {

    public TrRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(RobotoTypefaceManager.obtainTypeface(context, RobotoTypefaceManager.ROBOTO_REGULAR),
                getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }
}
