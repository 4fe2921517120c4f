/*
 * Three show overloads lead to the last one, which defaults cancelable to true and the labels to
 * "Yes" and "No". It reuses MessageDialog's layout and window, relabels the OK button as the yes
 * button and reveals the No button. Each answer is reported to both callback pairs, so a caller
 * can implement either pair. A "no" always travels through the cancel listener.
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
 * Asks a yes/no question. Yes calls onOk and onYes; No, and Back where allowed, call onCancel and
 * onNo.
 */
public class QuestionYesNoDlg {
    private final Context context;

    public QuestionYesNoDlg(Context context) {
        this.context = context;
    }

    public void show(String title, String message, Callback callback) {
        show(title, message, true, callback);
    }

    public void show(String title, String message, boolean cancelable, Callback callback) {
        show(title, message, cancelable, "Yes", "No", callback);
    }

    public void show(String title, String message, boolean cancelable, String yesText, String noText, final Callback callback) {
        RelativeLayout layout = MessageDialog.inflate(context, title, message);
        // With cancelable false, Back does nothing, but the No button still reaches onCancel
        // because cancel() does not check that flag.
        final Dialog dialog = MessageDialog.showLayout(context, layout, cancelable);
        TrButton yesButton = (TrButton) layout.findViewById(R.id.message_dlg_ok_btn);
        TrButton noButton = (TrButton) layout.findViewById(R.id.message_dlg_no_btn);
        yesButton.setTrText(yesText);
        noButton.setTrText(noText);
        // The No button is made visible here; MessageDialog leaves it as the layout has it.
        noButton.setVisibility(View.VISIBLE);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss rather than cancel, so a yes never reaches onCancel or onNo.
                dialog.dismiss();
                // Both pairs are called; the defaults are empty, so only the methods the caller
                // overrides do anything.
                callback.onOk();
                callback.onYes();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the cancel listener below, the same path Back takes when the dialog
                // is cancelable.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // onCancel runs before onNo.
                callback.onCancel();
                callback.onNo();
            }
        });
    }

    /**
     * Callers implement the pair they use: onOk/onCancel or onYes/onNo.
     */
    public interface Callback {
        default void onOk() {
        }

        default void onCancel() {
        }

        default void onYes() {
        }

        default void onNo() {
        }
    }
}
