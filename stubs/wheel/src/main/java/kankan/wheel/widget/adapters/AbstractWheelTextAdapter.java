// Stand-in for kankan android-wheel's AbstractWheelTextAdapter (the library is not served): each item is
// the text of getItemText, put into the given item layout's text view (a plain TextView without one).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context context;
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = itemResourceId != 0 ? LayoutInflater.from(context).inflate(itemResourceId, parent, false) : new TextView(context);
        }
        TextView text = itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : (TextView) view;
        text.setText(getItemText(index));
        return view;
    }
}
