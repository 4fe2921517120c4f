/*
 * Builds a four-line text of the profile's first name, last name, phone number and email. It asks
 * the question through QuestionYesNoDlg with the buttons labelled Confirm and Edit. That dialog's
 * onOk and onCancel are passed straight on to the listener.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.content.Context;

import com.sellarel.ws.obj.profile.Ws_Profile;

/**
 * Shows the profile's fields for the user to confirm before it is saved.
 */
public class ProfileConfirmFieldsDialog {
    private final Context context;

    public ProfileConfirmFieldsDialog(Context context) {
        this.context = context;
    }

    public interface ProfileConfirmDialogListener {
        void onOk();

        void onCancel();
    }

    public void show(Ws_Profile profile, final ProfileConfirmDialogListener listener) {
        // One field per line, each under its label, in the order first name, last name, phone,
        // email.
        String fields = "First Name: " + profile.getNameFirst()
                + "\nLast Name: " + profile.getNameLast()
                + "\nPhone Number: " + profile.getPhoneNumber()
                + "\nEmail: " + profile.getEmail();
        // Cancelable is true, so Back as well as Edit reaches listener.onCancel, and only Confirm
        // reaches onOk.
        new QuestionYesNoDlg(context).show("Please confirm", fields, true, "Confirm", "Edit", new QuestionYesNoDlg.Callback() {
            @Override
            public void onOk() {
                listener.onOk();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
