/*
 * Declares the methods called on the activation-code screen, plus a listener through which the
 * screen reports the entered code, asks for a resend and shows or hides progress.
 */
package com.sellarel.jlimomapprototype.view;

/**
 * Entry of the activation code sent to the customer's phone.
 */
public interface IActivationCodeView {

    void setDescription(String description);

    void refresh();

    void activationFailed();

    void setViewMode(ActivationCodeView.ViewMode viewMode);

    void resume();

    void activationCodeHasBeenSend();

    void setActivationCodeDescriptionTrText(String trText);

    interface ActivationCodeViewListener {
        void showProgressBar();

        void hideProgressBar();

        void onActivate(String code);

        void onResendCode();
    }
}
