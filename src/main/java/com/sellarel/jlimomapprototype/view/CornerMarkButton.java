/*
 * Extends the translated button by painting a filled right triangle over its lower right corner
 * after normal drawing, in the current text colour. The path and paint are fields reused on every
 * draw rather than allocated inside onDraw.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.sellarel.jlimomapprototype.utils.DisplayUtils;

/**
 * A button with a small triangle in its lower right corner that marks it as opening a choice;
 * the mark is drawn unless turned off.
 */
public class CornerMarkButton extends TrButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mark = new Path();
    private boolean drawCorner = true;

    public CornerMarkButton(Context context) {
        super(context);
    }

    public CornerMarkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawCorner(boolean drawCorner) {
        this.drawCorner = drawCorner;
        // Redraws at once, so the mark appears or disappears without waiting for another change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The button draws first, so the mark sits on top of it.
        super.onDraw(canvas);
        if (drawCorner) {
            // The triangle's two legs are 8 dp long, for example 16 px at a density of 2.
            float size = DisplayUtils.dp2pixel(getContext(), 8);
            mark.reset();
            mark.moveTo(getWidth(), getHeight() - size);
            mark.lineTo(getWidth(), getHeight());
            mark.lineTo(getWidth() - size, getHeight());
            mark.close();
            // The colour is read on each draw, so the mark follows state changes of the text
            // colour.
            paint.setColor(getCurrentTextColor());
            canvas.drawPath(mark, paint);
        }
    }
}
