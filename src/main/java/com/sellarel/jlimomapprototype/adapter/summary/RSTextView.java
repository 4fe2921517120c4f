/*
 * Shows up to two lines of text and a delete icon, and reports clicks on the icon to an
 * ActionCallback. A caller fills the texts, visibility, typeface and colors through the setters
 * and uses setStopButtonTag to mark which item the row stands for. The click passes that tag back,
 * and the callback falls back to a no-op when none is set.
 */
package com.sellarel.jlimomapprototype.adapter.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.font.RobotoTypefaceManager;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.view.IconView;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;

/**
 *         Rider screen reusable TextView can contain up to 2 lines of TextView and one delete
 *         button
 */
public class RSTextView extends RelativeLayout {

    private TrRobotoTextView line1TV;
    private TrRobotoTextView line2TV;
    private IconView stopIV;
    private ActionCallback callback;

    private static final ActionCallback DEFAULT_ACTION_CALLBACK = new SimpleActionCallback();

    public RSTextView(Context context) {
        super(context);
        init();
    }

    public RSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RSTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Assigned before the click handler is wired, so the handler never sees a null callback.
        callback = DEFAULT_ACTION_CALLBACK;

        LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches the layout to this view and returns it, so
        // container is this view.
        RelativeLayout container = (RelativeLayout)inflater.inflate(R.layout.rs_text_layout, this);
        line1TV = container.findViewById(R.id.rs_line1_tv);
        line2TV = container.findViewById(R.id.rs_line2_tv);

        stopIV = container.findViewById(R.id.rs_delete_button);
        stopIV.setIcon(IconUtils.loadIcon(getContext(), "rs_delete_stop.png"));
        stopIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the icon's own tag, which is null until setStopButtonTag is called; the
                // callback field is read at click time.
                callback.onStopButton(v.getTag());

            }
        });

    }

    public void setLine1Text( String string ) {
        line1TV.setTrText(string);
    }

    public void setLine2Text(String string){
        line2TV.setTrText(string);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setLine2Visibility(int visibility){
        line2TV.setVisibility(visibility);
    }

    /**
     * The style is a RobotoTypefaceManager constant such as ROBOTO_REGULAR.
     */
    public void setLine1Typeface(int style){
        line1TV.setTypeface(RobotoTypefaceManager.obtainTypeface(getContext(), style));
    }

    public void setStopButtonVisible(boolean visible){
        // Hiding uses GONE, so the icon also gives up its space in the layout.
        if(visible)
            stopIV.setVisibility(VISIBLE);
        else
            stopIV.setVisibility(GONE);

    }

    public void setStopButtonTag(Object tag){
        stopIV.setTag(tag);
    }

    public void setActionCallback(ActionCallback callback){
        // Null restores the no-op default, so the click handler needs no null check.
        this.callback = callback == null ? DEFAULT_ACTION_CALLBACK : callback;
    }

    public void setLine1TextColor(int color){
        if(line1TV != null)
            line1TV.setTextColor(color);
    }

    public void setLine2TextColor(int color){
        if(line2TV != null)
            line2TV.setTextColor(color);
    }

    /**
     * Receives the tag set through setStopButtonTag when the delete icon is clicked.
     */
    public interface ActionCallback{
        void onStopButton(Object tag);
    }

    public static class SimpleActionCallback implements ActionCallback{

        @Override
        public void onStopButton(Object tag) {

        }
    }
}
