package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.IconUtils;

/**
 * An image view for an icon; a missing icon shows as the placeholder.
 */
public class IconView extends AppCompatImageView {
    /** The circle drawn behind the icon; transparent until a colour is set. */
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    /**
     * The downloaded icon of that name (e.g. "VI.png").
     */
    public void setIcon(String iconName) {
        setIcon(IconUtils.loadIcon(getContext(), iconName));
    }

    public void setBackPaintColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, backPaint);
        super.onDraw(canvas);
    }
}
