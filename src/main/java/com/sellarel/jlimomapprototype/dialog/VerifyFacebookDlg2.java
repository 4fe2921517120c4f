/*
 * Inflates the verify-profile layout, prefills the names and email, and shows them in its own
 * title-less Dialog rather than MessageDialog.showLayout. The window's width and background
 * therefore stay at the platform defaults. OK trims the fields and checks the names and phone
 * number. Only when they pass does it dismiss and hand every value, with the charges box, to the
 * callback. Cancel and Back close the dialog without any callback.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.view.PhoneNumberView;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrTextView;

/**
 * No profile is connected to the Facebook account: the user checks the names and e-mail the
 * service sent, adds a phone number and accepts the charges, for a new profile.
 */
public class VerifyFacebookDlg2 {
    private final Context context;

    public VerifyFacebookDlg2(Context context) {
        this.context = context;
    }

    public interface Callback {
        void onOk(String firstName, String lastName, String phoneNumber, String email, boolean isChargesAccepted);
    }

    public void show(final Callback callback, String firstName, String lastName, String email) {
        show(callback, "Facebook", firstName, lastName, email);
    }

    /**
     * Package-level overload that takes any title; the names may be null, as VerifyGoogleDlg2
     * passes. The given values only prefill fields the user can change.
     */
    void show(final Callback callback, String title, String firstName, String lastName, String email) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_verify_profile, null);
        ((TrTextView) layout.findViewById(R.id.verify_profile_title_tv)).setTrText(title);
        final TrEditText firstNameEt = layout.findViewById(R.id.verify_profile_first_name_et);
        final TrEditText lastNameEt = layout.findViewById(R.id.verify_profile_last_name_et);
        final PhoneNumberView phoneNumberView = layout.findViewById(R.id.verify_profile_phone_number_view);
        final TrEditText emailEt = layout.findViewById(R.id.verify_profile_email_et);
        final CheckBox chargesCb = layout.findViewById(R.id.verify_profile_charges_cb);
        firstNameEt.setTrHint("First Name");
        lastNameEt.setTrHint("Last Name");
        emailEt.setTrHint("Email");
        firstNameEt.setText(firstName);
        lastNameEt.setText(lastName);
        emailEt.setText(email);
        chargesCb.setText("I accept the charges agreement");
        // A plain Dialog is cancelable by default, so Back closes it without calling the callback.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        TrButton okButton = layout.findViewById(R.id.verify_profile_ok_btn);
        okButton.setTrText("OK");
        okButton.setOnClickListener(v -> {
            String first = firstNameEt.getText().toString().trim();
            String last = lastNameEt.getText().toString().trim();
            String phone = phoneNumberView.getPhoneNumber().trim();
            // Names and phone must be non-blank after trimming. Email may be empty, and the
            // charges box is not required.
            if (first.isEmpty() || last.isEmpty() || phone.isEmpty()) {
                // The error opens a second dialog over this one. This dialog stays open with its
                // input, and the return skips the callback.
                new MessageDialog(context).show("Error", "Please enter your name and phone number");
                return;
            }
            // The dialog is dismissed before onOk receives the trimmed values.
            dialog.dismiss();
            callback.onOk(first, last, phone, emailEt.getText().toString().trim(), chargesCb.isChecked());
        });
        TrButton cancelButton = layout.findViewById(R.id.verify_profile_cancel_btn);
        cancelButton.setTrText("Cancel");
        // Cancel only dismisses; the callback is not told.
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
