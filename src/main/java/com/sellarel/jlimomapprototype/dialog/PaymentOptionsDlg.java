/*
 * Inflates the options layout, fills its list with each payment's display string in list order and
 * shows it with MessageDialog.showLayout. A tap maps its row position back into the same payments
 * list. The cancel and dismiss listeners keep Back, which reports onCancel then onDismiss, apart
 * from a tap, which dismisses and then reports one of three choice callbacks.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the payments to choose from. A tap closes the dialog and tells the choice: Manage Payments
 * (type "MP"), an account, or any other payment; Back cancels. onDismiss follows either way.
 */
public class PaymentOptionsDlg {
    private final Context context;

    public interface Callback {
        void onOk(PaymentObj paymentObj);

        void onCancel();

        void onDismiss();

        void onAccountOk(PaymentObj acctPaymentObj);

        void onManagePayments();
    }

    public PaymentOptionsDlg(Context context) {
        this.context = context;
    }

    public void show(final List<PaymentObj> payments, final Callback callback) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_payment_options, null);
        ((TrRobotoTextView) layout.findViewById(R.id.payment_options_dlg_title)).setTrText("Select Payment");
        // The names follow the order of payments, so the click position picks the matching
        // payment. An empty list shows only the title.
        List<String> names = new ArrayList<>();
        for (PaymentObj payment : payments) {
            names.add(payment.getDisplayStr());
        }
        ListView listView = (ListView) layout.findViewById(R.id.payment_options_dlg_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));

        // Cancelable, so Back cancels the dialog and reaches onCancel.
        final Dialog dialog = MessageDialog.showLayout(context, layout, true);
        // The cancel listener fires on Back, not on the dismiss a tap makes, so a choice never
        // reports onCancel.
        dialog.setOnCancelListener(dialogInterface -> callback.onCancel());
        dialog.setOnDismissListener(dialogInterface -> callback.onDismiss());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tap closes the dialog with dismiss, so only onDismiss follows from the listener,
            // then the choice is reported.
            dialog.dismiss();
            PaymentObj payment = payments.get(position);
            // The "MP" check comes first, so a payment of that type goes to onManagePayments even
            // if isAccount would also accept it.
            if ("MP".equals(payment.getPaymentType())) {
                callback.onManagePayments();
            } else if (PaymentUtils.isAccount(payment.getPaymentType())) {
                callback.onAccountOk(payment);
            } else {
                callback.onOk(payment);
            }
        });
    }
}
