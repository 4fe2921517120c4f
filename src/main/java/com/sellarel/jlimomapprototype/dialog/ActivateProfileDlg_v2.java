/*
 * Shows the activation-code view in an untitled Dialog and forwards its activate and resend events
 * to the caller's Callback. It passes this object along with the code, so the caller can dismiss
 * it or call activationFailed. The view and dialog exist only after show: activationFailed before
 * show throws NullPointerException, while dismiss and isOnScreen check for a missing dialog.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.view.ActivationCodeView;
import com.sellarel.jlimomapprototype.view.IActivationCodeView;

/**
 * Entry of the activation code the service sent to the profile's phone.
 */
public class ActivateProfileDlg_v2 {
    private final Context context;
    private Dialog dialog;
    private ActivationCodeView activationCodeView;

    public ActivateProfileDlg_v2(Context context) {
        this.context = context;
    }

    public interface Callback {
        void onActivate(ActivateProfileDlg_v2 dialog, String code);

        void onResendCode();
    }

    /**
     * Each call inflates a new layout and Dialog and replaces both fields; an earlier dialog is
     * not dismissed here.
     */
    public void show(final Callback callback) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_activate_profile, null);
        activationCodeView = layout.findViewById(R.id.activate_profile_code_view);
        activationCodeView.setViewMode(ActivationCodeView.ViewMode.DIALOG);
        activationCodeView.setActivationCodeDescriptionTrText("Please enter the activation code we sent to your phone");
        activationCodeView.setCallback(new IActivationCodeView.ActivationCodeViewListener() {
            @Override
            public void onActivate(String code) {
                callback.onActivate(ActivateProfileDlg_v2.this, code);
            }

            @Override
            public void onResendCode() {
                callback.onResendCode();
            }

            // Progress requests from the view do nothing in this dialog.
            @Override
            public void showProgressBar() {
            }

            @Override
            public void hideProgressBar() {
            }
        });
        dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isOnScreen() {
        // False before the first show and after dismiss.
        return dialog != null && dialog.isShowing();
    }

    /**
     * The code was wrong: the fields are cleared for another try.
     */
    public void activationFailed() {
        activationCodeView.activationFailed();
    }
}
