/*
 * Renders the AnimatedGif composable in a ComposeView on a plain AppCompatActivity. It checks that
 * the composable places an ImageView with a Glide request attached.
 */
package com.sellarel.jlimomapprototype.jetpcack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;

import com.bumptech.glide.request.Request;
import com.sellarel.jlimomapprototype.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifTest {

    /**
     * Depth-first, pre-order search that returns the first ImageView under v, v itself included,
     * or null if there is none.
     */
    private static ImageView findImageView(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ImageView found = findImageView(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void animatedGifShowsInAComposeView() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup() so onCreate sees it, since AppCompatActivity rejects themes that
        // aren't AppCompat ones.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        ComposeView composeView = new ComposeView(activity);
        composeView.setContent((composer, changed) -> {
            // Called from Java with the composer and a changed mask of 0, the extra parameters
            // Compose adds to composable functions.
            ViewUtilsKt.AnimatedGif(R.drawable.animated_gif_placeholder, composer, 0);
            return Unit.INSTANCE;
        });
        activity.setContentView(composeView);
        // Idling runs composition and layout so the ImageView exists and Glide has started its
        // request.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView gif = findImageView(composeView);
        assertNotNull("AndroidView put an ImageView in the ComposeView", gif);
        assertTrue("Glide loads the GIF into it", gif.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request);
    }
}
