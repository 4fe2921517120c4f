/*
 * Robolectric tests with native graphics give a CardFrameOverlayView an exact size, then read the
 * card frame it computes as fractions of its own width and height. They also draw the view into a
 * bitmap and sample the frame's colour, before and after a card is reported detected. The frame
 * fractions and the bitmap size both rest on the layout done in laidOut.
 */
package com.sellarel.jlimomapprototype.cardscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.sellarel.jlimomapprototype.cardscanner.internal.view.CardFrameOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFrameOverlayViewTest {

    private static CardFrameOverlayView laidOut(int width, int height) {
        CardFrameOverlayView view = new CardFrameOverlayView(ApplicationProvider.getApplicationContext());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static int frameTopColor(CardFrameOverlayView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        RectF frame = view.getFrameRectNormalized();
        // The frame's normalized top is turned back into a pixel row by rounding, and the sample
        // is taken at the middle column.
        return bitmap.getPixel(view.getWidth() / 2, Math.round(frame.top * view.getHeight()));
    }

    // the card-shaped cut-out, 90% wide or 42% high at most, a little above the middle, white
    // until a card is found
    @Test
    public void frameFitsTheCardAndTurnsFromWhiteOnDetection() {
        // Worked, portrait 1080 x 1920 is limited by width: 0.9 x 1080 = 972 wide, and 972 / 1.585
        // ≈ 613 high, which is under 0.42 x 1920. Dividing the spare 1307 by 2.4 rather than 2
        // puts the top near 0.284, above centre.
        RectF portrait = laidOut(1080, 1920).getFrameRectNormalized();
        assertEquals(0.05f, portrait.left, 0.001f);
        assertEquals(0.95f, portrait.right, 0.001f);
        assertEquals((1920 - 972 / 1.585f) / 2.4f / 1920, portrait.top, 0.001f);

        // Worked, landscape 1920 x 1080 is limited by height: 0.42 x 1080 ≈ 454 high, and times
        // 1.585 ≈ 719 wide, about 0.374 of the width and under 0.9.
        CardFrameOverlayView landscape = laidOut(1920, 1080);
        RectF frame = landscape.getFrameRectNormalized();
        assertEquals(0.42f, frame.bottom - frame.top, 0.001f);
        assertEquals(1080 * 0.42f * 1.585f / 1920, frame.right - frame.left, 0.001f);

        assertEquals(Color.WHITE, frameTopColor(landscape));
        // Once progress starts and a card is reported detected, the pixel on the frame edge is no
        // longer white.
        landscape.startProgress();
        landscape.setDetected(true);
        assertNotEquals(Color.WHITE, frameTopColor(landscape));
    }
}
