/*
 * Builds the dialog from its layout, sets the texts of its labels and buttons, and shows it
 * through MessageDialog.showLayout. OK reads the trimmed account number and the untrimmed password
 * into a PaymentUtils.AccountHolder. When isValid refuses it, an error message shows and the
 * dialog stays open. Otherwise the dialog closes before the CheckCompanyAccount request, so the
 * result reaches the caller only through the Callback.
 */
package com.sellarel.jlimomapprototype.dialog;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.Ws_Base;

/**
 * Asks for a company charge account and its password and has the service check them. A checked
 * account goes to onOk; a refused one, a failed call or Cancel to onError.
 */
public class CheckCompanyAccountDlg {
    private final Context context;

    public CheckCompanyAccountDlg(Context context) {
        this.context = context;
    }

    public void show(final Callback callback) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_check_company_account, null);
        ((TrRobotoTextView) layout.findViewById(R.id.check_account_dlg_title)).setTrText("Charge account");
        final TrEditText etAccountId = (TrEditText) layout.findViewById(R.id.check_account_id_et);
        etAccountId.setTrHint("Account number");
        final TrEditText etPassword = (TrEditText) layout.findViewById(R.id.check_account_password_et);
        etPassword.setTrHint("Password");
        TrButton okButton = (TrButton) layout.findViewById(R.id.check_account_dlg_ok_btn);
        okButton.setTrText("OK");
        TrButton cancelButton = (TrButton) layout.findViewById(R.id.check_account_dlg_cancel_btn);
        cancelButton.setTrText("Cancel");
        // Kept final so both click listeners can dismiss it.
        final Dialog dialog = MessageDialog.showLayout(context, layout, false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel comes through onError with the text "Cancelled", so a caller can tell it
                // from a service error only by the message.
                callback.onError("Cancelled");
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PaymentUtils.AccountHolder account = new PaymentUtils.AccountHolder();
                account.accountId = etAccountId.getText().toString().trim();
                // Only the account number is trimmed; spaces in the password are kept.
                account.password = etPassword.getText().toString();
                if (!account.isValid()) {
                    new MessageDialog(context).show("Error", "Account number can not be empty.");
                    return;
                }
                // The dialog closes before the request, so a refused account cannot be retried
                // here; the caller must show a new dialog.
                dialog.dismiss();
                // On success onOk gets the same AccountHolder that was sent, password included; a
                // failure message goes straight to onError.
                WsCall.call("CheckCompanyAccount", params("deviceId", DeviceUtils.getDeviceId(context),
                        "accountId", account.accountId, "password", account.password), Ws_Base.class, WsCall.callback(result -> callback.onOk(account), callback::onError));
            }
        });
    }

    public interface Callback {
        void onOk(PaymentUtils.AccountHolder account);

        void onError(String error);
    }
}
