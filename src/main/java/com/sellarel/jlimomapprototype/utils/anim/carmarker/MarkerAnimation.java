/*
 * Runs a short alpha animation on a map marker and removes the marker once the animation ends.
 */
package com.sellarel.jlimomapprototype.utils.anim.carmarker;

import com.google.android.gms.maps.model.Marker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class MarkerAnimation {
    private static final long FADE_OUT_DURATION_MS = 300;

    /**
     * Fades the marker out and then takes it off the map.
     */
    public static void fadeMarkerOut(final Marker marker) {
        ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
        fade.setDuration(FADE_OUT_DURATION_MS);
        // Each frame sets the marker's alpha to the animated value, which falls from 1 to 0 over
        // 300 ms.
        fade.addUpdateListener(animation -> marker.setAlpha((Float) animation.getAnimatedValue()));
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the end, so the fade stays visible.
                marker.remove();
            }
        });
        fade.start();
    }
}
