/*
 * Builds the app's plain message dialog and lends two static helpers to the package's other
 * dialogs. inflate fills the shared message layout with a title and a text. showLayout puts any
 * view in a title-less dialog with a transparent background, shows it and then stretches it to the
 * display's width. show runs the two helpers in turn and wires the OK button to dismiss. The
 * optional callback hangs on the dismiss listener, so it hears OK and Back the same way.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;

/**
 * Shows a title and a message with an OK button. A null or empty title is not shown.
 */
public class MessageDialog {
    /**
     * Used to inflate the layout and build each dialog this object shows.
     */
    private final Context context;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message) {
        // Without a callback no dismiss listener is set, so closing goes unreported.
        show(title, message, null);
    }

    /**
     * The callback hears when the dialog goes, by OK or by Back.
     */
    public void show(String title, String message, final Callback callback) {
        RelativeLayout layout = inflate(context, title, message);
        // Cancelable is true, so Back also closes the dialog and reaches the same dismiss listener
        // as OK.
        final Dialog dialog = showLayout(context, layout, true);
        ((TrButton) layout.findViewById(R.id.message_dlg_ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss rather than cancel: the OK path only fires the dismiss listener.
                dialog.dismiss();
            }
        });
        if (callback != null) {
            // This listener is set only when a callback exists; with a null callback the dialog
            // closes silently.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    callback.onDismiss();
                }
            });
        }
    }

    public interface Callback {
        void onDismiss();
    }

    /**
     * The layout shared by the message and question dialogs, with its title and message set.
     */
    static RelativeLayout inflate(Context context, String title, String message) {
        // The layout is inflated with no parent, so its width is not taken from the XML but from
        // showLayout's setLayout.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TrRobotoTextView titleTv = (TrRobotoTextView) layout.findViewById(R.id.message_dlg_title);
        // Only null or "" hides the title; GONE also frees its space. A title of spaces is still
        // shown.
        if (title == null || title.isEmpty()) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setTrText(title);
        }
        ((TrRobotoTextView) layout.findViewById(R.id.message_dlg_text)).setTrText(message);
        return layout;
    }

    /**
     * Shows the layout in an untitled dialog as wide as the display.
     */
    static Dialog showLayout(Context context, View layout, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The transparent window background leaves only the layout's own drawing visible instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        // The dialog is shown before its window is sized; the width set below is applied to the
        // window that show() put up.
        dialog.show();
        Point size = new Point();
        // DisplayUtils fills size from the window's display, and its x becomes the dialog's width.
        DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), size);
        // The width is the full display width and the height wraps the content.
        dialog.getWindow().setLayout(size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
