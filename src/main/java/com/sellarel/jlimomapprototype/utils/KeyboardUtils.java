/*
 * For each caller listener, registers a global-layout listener on the activity's content view. The
 * pair is kept in a static map so removeKeyboardVisibilityListener can later detach that same
 * layout listener instance.
 */
package com.sellarel.jlimomapprototype.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells when the soft keyboard opens or closes on an activity: the keyboard is taken as open while
 * it covers more than 15% of the window.
 */
public class KeyboardUtils {
    private static final Map<KeyboardVisibilityListener, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new HashMap<>();

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean isKeyboardVisible);
    }

    public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with the keyboard closed reports nothing; only
            // changes in visibility are reported.
            private boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int windowHeight = root.getRootView().getHeight();
                // Example: window 2000 px and visible frame bottom 1200 gives 800 > 300, so the
                // keyboard counts as open; bottom 1900 gives 100, so it counts as closed.
                boolean isVisible = windowHeight - visible.bottom > windowHeight * 0.15;
                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onKeyboardVisibilityChanged(isVisible);
                }
            }
        };
        // The static map keeps the listener, and through the closure the root view, referenced
        // until the listener is removed.
        layoutListeners.put(listener, layoutListener);
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void removeKeyboardVisibilityListener(Activity activity, KeyboardVisibilityListener listener) {
        // A listener that was never registered, or was already removed, yields null and nothing
        // happens. The activity passed in must own the content view the listener was added to.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = layoutListeners.remove(listener);
        if (layoutListener != null) {
            activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
