/*
 * Shows a dialog with a tappable list of strings, built either from DialogItem objects or from a
 * caller-supplied ArrayAdapter of strings. The two show() overloads store the source and callback
 * and open the dialog. The show listener then attaches the matching adapter to the list. A tap
 * reports the position, text and id to the callback and closes the dialog. When both sources are
 * set, the ArrayAdapter wins at both attach time and click time.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.adapter.SimpleStringAdapter;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.jlimomapprototype.view.TrTextView;

import java.util.List;

public class StringListDlg {
    private final Context context;

    private TrRobotoTextView title;
    private TrTextView titleSeparator;
    private ListView listView;

    /**
     * Source for the DialogItem mode. It is wrapped in a new SimpleStringAdapter each time the
     * dialog appears without an ArrayAdapter.
     */
    private List<DialogItem> items;
    private SimpleStringAdapter adapter;
    /**
     * Caller-supplied source. While it is non-null, it takes precedence over items.
     */
    private ArrayAdapter<String> arrayAdapter;

    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

    private Dialog dialog;
    private Callback callback;

    public StringListDlg(Context context) {
        this.context = context;

        init();
    }

    protected Context getContext() {
        return context;
    }

    private void init() {
        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_string_list, null);

        title = dialogView.findViewById(R.id.sl_dlg_title);
        titleSeparator = dialogView.findViewById(R.id.sl_dlg_title_separator);
        // The title and its separator start hidden until setTitle receives text.
        setTitle(null);

        listView = dialogView.findViewById(R.id.sl_dlg_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ArrayAdapter path takes precedence; show(List) clears it, so DialogItems
                // win after it. In this mode the reported id is always 0.
                if(arrayAdapter != null) {
                    String item = arrayAdapter.getItem(position);
                    if (callback != null) {
                        callback.onOk(position, item, 0);
                    }
                } else if(adapter != null) {
                    DialogItem item = adapter.getItem(position);
                    if (callback != null) {
                        // The item text comes from DialogItem.toString(), and the id is the one
                        // the caller gave the item.
                        callback.onOk(position, item.toString(), item.id);
                    }
                }
                // Every tap closes the dialog, whether or not a callback is set.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The adapter is attached on each showing, so a new source passed to show() takes
                // effect the next time the dialog opens.
                if(listView != null) {
                    if(arrayAdapter != null) {
                        listView.setAdapter(arrayAdapter);
                    } else if(items != null) {
                        adapter = new SimpleStringAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * A null title hides both the title and its separator. Any non-null text, even empty, shows
     * them.
     */
    public void setTitle(String txt) {
        if(txt == null) {
            title.setVisibility(View.GONE);
            titleSeparator.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            titleSeparator.setVisibility(View.VISIBLE);
            title.setTrText(txt);
        }
    }

    public void show(List<DialogItem> dlgItems, Callback callback) {
        if (dialog != null) {
            this.items = dlgItems;
            // Clearing the ArrayAdapter makes the DialogItem list the active source.
            this.arrayAdapter = null;
            this.callback = callback == null ? new SimpleCallback() : callback;
            dialog.show();

            Point displaySize = new Point();
            DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), displaySize);
            dialog.getWindow().setLayout(displaySize.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(ArrayAdapter<String> dlgItems, Callback callback) {
        if (dialog != null) {
            // The DialogItem list is kept but is ignored while this adapter is set.
            this.arrayAdapter = dlgItems;
            this.callback = callback == null ? new SimpleCallback() : callback;
            dialog.show();

            Point displaySize = new Point();
            DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), displaySize);
            dialog.getWindow().setLayout(displaySize.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public class SimpleCallback implements Callback {
        @Override
        public void onOk(int position, String item, int id) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public interface Callback {
        void onOk(int position, String item, int id);
    }

    /**
     * Pairs display text with a caller-chosen integer id. toString() returns the text that the
     * click handler reports.
     */
    public static class DialogItem {
        final String text;
        public final int id;

        public DialogItem(int id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
