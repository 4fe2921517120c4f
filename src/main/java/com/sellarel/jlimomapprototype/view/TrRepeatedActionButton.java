package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A translated button that ignores taps for a while after it was last used, so a request it
 * starts is not sent again at once.
 */
public class TrRepeatedActionButton extends TrButton {
    public static final long REPEAT_INTERVAL_MS = 30000;

    private long lastClickedTime;

    public TrRepeatedActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastClickedTime == 0 || SystemClock.elapsedRealtime() - lastClickedTime >= REPEAT_INTERVAL_MS) {
                    setLastClickedTime();
                    listener.onClick(v);
                }
            }
        });
    }

    public void setLastClickedTime() {
        lastClickedTime = SystemClock.elapsedRealtime();
    }
}
