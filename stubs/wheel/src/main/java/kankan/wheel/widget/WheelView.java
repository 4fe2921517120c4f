// Stand-in for kankan android-wheel's WheelView (the library is not served): the adapter's items in a
// vertical list; a tap makes an item the current one, which is shown selected.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        removeAllViews();
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            final int index = i;
            View item = viewAdapter.getItem(i, null, this);
            item.setOnClickListener(v -> setCurrentItem(index));
            addView(item);
        }
        setCurrentItem(0);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void setCurrentItem(int index) {
        currentItem = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
