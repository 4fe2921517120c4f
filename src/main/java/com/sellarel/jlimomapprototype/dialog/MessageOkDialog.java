/*
 * Setters store the title, the message and the button label and return this object, so calls can
 * be chained. Title and message start null and the label starts as "OK". show reads the values at
 * that moment, builds the dialog with MessageDialog's inflate and showLayout, and relabels and
 * wires the OK button. Changing a value after show does not affect a dialog already shown.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.view.TrButton;

/**
 * A message with a named OK button. OK calls onOk; every way the dialog goes calls onDismiss.
 */
public class MessageOkDialog {
    private final Context context;
    private String title;
    private String message;
    /**
     * This label is used until setDialogOkButtonText replaces it.
     */
    private String okButtonText = "OK";

    public MessageOkDialog(Context context) {
        this.context = context;
    }

    public MessageOkDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageOkDialog setDialogMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageOkDialog setDialogOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
        return this;
    }

    public void show(final Callback callback) {
        RelativeLayout layout = MessageDialog.inflate(context, title, message);
        // Cancelable, so Back closes the dialog and calls only onDismiss, never onOk.
        final Dialog dialog = MessageDialog.showLayout(context, layout, true);
        TrButton okButton = (TrButton) layout.findViewById(R.id.message_dlg_ok_btn);
        okButton.setTrText(okButtonText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onOk runs before the dismiss, so the caller hears onOk first and onDismiss from
                // the listener after it.
                callback.onOk();
                dialog.dismiss();
            }
        });
        // Set without a null check, so show needs a non-null callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.onDismiss();
            }
        });
    }

    public interface Callback {
        void onOk();

        void onDismiss();
    }
}
