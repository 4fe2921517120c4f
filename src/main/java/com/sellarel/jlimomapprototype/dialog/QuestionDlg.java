/*
 * Inflates the question layout with a title, a message and a text field, and shows it with
 * MessageDialog.showLayout. Unlike MessageDialog.inflate, it sets the title even when the title is
 * empty. OK reports the typed text. Cancel uses cancel(), so it takes the same path as Back
 * through the single cancel listener.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;

/**
 * Asks for a text: OK hands on what was typed, Cancel or Back hands on nothing.
 */
public class QuestionDlg {
    private final Context context;

    public QuestionDlg(Context context) {
        this.context = context;
    }

    public void show(String title, String message, final Callback callback) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_question, null);
        ((TrRobotoTextView) layout.findViewById(R.id.message_dlg_title)).setTrText(title);
        ((TrRobotoTextView) layout.findViewById(R.id.message_dlg_text)).setTrText(message);
        // Final so the OK handler can read the field when it is clicked.
        final EditText editText = (EditText) layout.findViewById(R.id.question_dlg_et);
        final Dialog dialog = MessageDialog.showLayout(context, layout, true);
        layout.findViewById(R.id.message_dlg_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the cancel listener cleared first, onCancel cannot follow onOk for this
                // dialog.
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                // The text is passed as typed: not trimmed, and possibly empty.
                callback.onOk(editText.getText().toString());
            }
        });
        layout.findViewById(R.id.message_dlg_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so Cancel and Back both reach onCancel through
                // the one listener.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(dialogInterface -> callback.onCancel());
    }

    public interface Callback {
        void onOk(String text);

        void onCancel();
    }
}
