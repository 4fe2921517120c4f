/*
 * Lays out one car-class row horizontally. It holds a 40 dp square icon, then a text column taking
 * the remaining width with the translated class name above a passengers-and-bags line, then a
 * half-size info icon that can be hidden. The child views are built once in the constructor, and
 * setCarClassData refills them, so the same row can be rebound to another car class.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.ws.obj.car.Ws_CarClass;

/**
 * A car class in brief: its icon, its name with its seats and bags, and an info button.
 */
public class CarListItemView extends LinearLayout {
    private final IconView icon;
    private final TrTextView name;
    private final TrTextView seats;
    private final IconView infoButton;

    public CarListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 40 dp in pixels for this screen's density; the info icon uses half of it, which is 20
        // dp.
        int iconSize = (int) DisplayUtils.dp2pixel(context, 40);
        icon = new IconView(context, null);
        addView(icon, new LayoutParams(iconSize, iconSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        name = new TrTextView(context);
        seats = new TrTextView(context);
        texts.addView(name);
        texts.addView(seats);
        // Width 0 with weight 1 makes the text column take whatever width the two icons leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        infoButton = new IconView(context, null);
        infoButton.setIcon("rs_more_info.png");
        addView(infoButton, new LayoutParams(iconSize / 2, iconSize / 2));
    }

    public void showInfoButton(boolean show) {
        // GONE rather than INVISIBLE, so the text column widens into the freed space.
        infoButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCarClassData(Ws_CarClass carClass) {
        // A class without an icon falls back to the default car-class icon name.
        icon.setIcon(carClass.getIcon() != null ? carClass.getIcon().getName() : "cc_default.png");
        name.setTrText(carClass.getCarClassDesc());
        // The format is translated before the counts are filled in, so for example 4 and 2 give "4
        // passengers, 2 bags" in English.
        seats.setFormatTrText("%d passengers, %d bags", carClass.getPassangerQty(), carClass.getLuggageQty());
    }
}
