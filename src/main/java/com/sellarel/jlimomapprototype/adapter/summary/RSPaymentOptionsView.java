/*
 * Shows a ride's chosen payment and fare amount in one composite view. init inflates the layout
 * and wires the buttons, and user actions go to one listener that falls back to a no-op
 * implementation. setPaymentList fills the list that the payment button opens in a
 * PaymentOptionsDlg and always appends a "Manage Payments" entry. setPaymentInfo picks between a
 * card or cash display and an account display that adds a second details button. setAmount,
 * setAmountNA and showAmountProgress all toggle the same amount, progress and info views, so the
 * last one called decides what is visible.
 */
package com.sellarel.jlimomapprototype.adapter.summary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.PaymentOptionsDlg;
import com.sellarel.jlimomapprototype.font.RobotoTypefaceManager;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.view.CornerMarkButton;
import com.sellarel.jlimomapprototype.view.IconButton;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.payment.Ws_Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rider Screen Payment Options view incapsulates Amount TextView and dropdown with payment options
 */
public class RSPaymentOptionsView extends RelativeLayout {

    public static final String TAG = RSPaymentOptionsView.class.getCanonicalName();

    private boolean showProgress = false;
    /**
     * Starts empty, so until setPaymentList is called a click on the payment button skips the
     * dialog and goes straight to onManagePaymentSelected.
     */
    private List<PaymentObj> paymentObjList = new ArrayList<PaymentObj>();

    private CornerMarkButton basePaymentTypeBtn;
    private TrTextView amountTV;
    private ProgressBar amountPB;
    private IconButton explIconBtn;
    private LinearLayout paymentTypeDiv;
    private CornerMarkButton acctPaymentTypeBtn;

    private RSPaymentOptionsViewListener listener;
    /**
     * Id given to the synthetic "Manage Payments" entry built by addManagePaymentsOption.
     */
    private final long MANAGE_PAYMENT_OBJ_ID = 9999;


    public RSPaymentOptionsView(Context context) {
        super(context);
        init();
    }

    public RSPaymentOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RSPaymentOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Assigned before any click handler is wired, so the handlers below never see a null
        // listener.
        listener = DEFAULT_LISTENER;

        LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches the layout's children to this view and returns
        // this view, so container is this RelativeLayout and the lookups below search the new
        // children.
        RelativeLayout container = (RelativeLayout)inflater.inflate(R.layout.rs_payment_options_layout, this);
        basePaymentTypeBtn = container.findViewById(R.id.rs_payment_type_btn);
        amountTV = container.findViewById(R.id.rs_amount_textview);
        explIconBtn = container.findViewById(R.id.rs_amount_explain_button);
        amountPB = container.findViewById(R.id.rs_amount_progressbar);
        paymentTypeDiv = container.findViewById(R.id.rs_payment_type_divider);
        acctPaymentTypeBtn = container.findViewById(R.id.rs_acct_payment_type_btn);
        // The account details button is drawn without the corner mark; drawCorner later changes
        // only the base button.
        acctPaymentTypeBtn.setDrawCorner(false);

        explIconBtn.setIcon("rs_more_info.png");
        explIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the listener field at click time, so a listener set after init still
                // receives the click.
                listener.onMoreInfoButtonClicked();
            }
        });

        basePaymentTypeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Legend mode without a customer profile but with a valid device account: ignore the click
                if (AppState.getInitParameters(getContext()).isLegend()
                        && (AppState.getCurrentProfile(getContext(), false).getCustId() <= 0)
                        && DeviceUtils.getAccount(getContext()).isValid()) {
                    return;
                }

                //Is the paymentOptions list empty?
                if(paymentObjList.isEmpty()){
                    listener.onManagePaymentSelected();
                }else{
                    PaymentOptionsDlg dlg = new PaymentOptionsDlg(getContext());
                    // Each dialog choice is forwarded to the current listener; cancel and dismiss
                    // do nothing, so closing the dialog leaves the shown payment as it was.
                    dlg.show(paymentObjList, new PaymentOptionsDlg.Callback() {

                        @Override
                        public void onOk(PaymentObj paymentObj) {
                            listener.onCreditCardSelected(paymentObj);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onAccountOk(PaymentObj acctPaymentObj) {
                            listener.onAccountSelected(acctPaymentObj);
                        }

                        @Override
                        public void onManagePayments() {
                            listener.onManagePaymentSelected();
                        }
                    });
                }
            }

        });

        // Default label until setPaymentInfo supplies a payment; setCcInfoObj falls back to the
        // same text when the payment is null.
        basePaymentTypeBtn.setTrText("Select Payment");

        basePaymentTypeBtn.setTypeface(RobotoTypefaceManager.obtainTypeface(getContext(), RobotoTypefaceManager.ROBOTO_REGULAR));
        acctPaymentTypeBtn.setTypeface(RobotoTypefaceManager.obtainTypeface(getContext(), RobotoTypefaceManager.ROBOTO_REGULAR));
    }

    private void addManagePaymentsOption() {
        PaymentObj paymentObj = new PaymentObj();
        paymentObj.setDisplayStr("Manage Payments");
        paymentObj.setId(MANAGE_PAYMENT_OBJ_ID);
        paymentObj.setPaymentType("MP");
        // Appended after the real options, so it is the last entry passed to the dialog.
        this.paymentObjList.add(paymentObj);
    }

    /**
     * Events raised by the info button and the payment dialog; extending
     * SimpleRSPaymentOptionsViewListener lets a caller override only the ones it needs.
     */
    public interface RSPaymentOptionsViewListener {
        void onMoreInfoButtonClicked();
        void onAccountSelected(PaymentObj acctPaymentObj);
        void onCreditCardSelected(PaymentObj paymentObj);
        void onManagePaymentSelected();
    }

    /**
     * One shared no-op instance with no state, used whenever no listener is set.
     */
    private static final RSPaymentOptionsViewListener DEFAULT_LISTENER = new SimpleRSPaymentOptionsViewListener();

    public static class SimpleRSPaymentOptionsViewListener implements RSPaymentOptionsViewListener {

        @Override
        public void onMoreInfoButtonClicked() {

        }

        @Override
        public void onCreditCardSelected(PaymentObj paymentObj) {

        }

        @Override
        public void onAccountSelected(PaymentObj acctPaymentObj) {

        }

        @Override
        public void onManagePaymentSelected() {

        }
    }

    public void setRSPaymentOptionsViewListener(RSPaymentOptionsViewListener listener){
        // Null restores the no-op default, so the click handlers can call listener without null
        // checks.
        this.listener = listener == null ? DEFAULT_LISTENER : listener;
    }

    /**
     * Sets Amount
     *
     * @param amount
     */
    public void setAmount(double amount) {
        // Exact comparison: 0.0 hides the amount and its info button, while a tiny value such as
        // 0.001 is still shown as "$0.00".
        if (amount == 0) {
            amountTV.setVisibility(GONE);
            explIconBtn.setVisibility(GONE);
            return;
        }

        // Two decimals, e.g. 12.5 becomes "$12.50"; String.format uses the default locale, so the
        // decimal separator can be a comma.
        amountTV.setTrText("$" + String.format("%.2f", amount));
        amountTV.setVisibility(VISIBLE);
        explIconBtn.setVisibility(VISIBLE);
    }

    /**
     * Shows or hide Amount progress line
     *
     * @param show
     */
    public void showAmountProgress(boolean show) {
        Logger.print(TAG, "showAmountProgress was called for show = " + show);

        showProgress = show;

        if (show) {
            // INVISIBLE rather than GONE keeps the amount's space reserved, so the row does not
            // shift while the progress bar is shown.
            amountTV.setVisibility(INVISIBLE);
            amountPB.setVisibility(VISIBLE);
            explIconBtn.setVisibility(INVISIBLE);
        } else {
            // Hiding the progress always shows the amount and its info button, even after setAmount(0)
            // or setAmountNA hid them. Call those after this one to keep them hidden.
            amountPB.setVisibility(GONE);
            explIconBtn.setVisibility(VISIBLE);
            amountTV.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets Amount not available
     *
     */
    public void setAmountNA() {
        // Same hiding as setAmount(0), but the previous amount text is left in place.
        amountTV.setVisibility(GONE);
        explIconBtn.setVisibility(GONE);
    }

    public void setExplIconBtnVisible(boolean visible){
        explIconBtn.setVisibility(visible ? VISIBLE : View.GONE);
    }

    /**
     * Does nothing unless the reservation and its job object exist. A null or empty account
     * display id, or one of the two literal ids checked below, is treated as no account and shows
     * the card or cash payment; any other id is shown as an account.
     */
    public void setPaymentInfo(Reservation reservation) {

        if (reservation == null || reservation.getJobObj() == null)
            return;

        // For example, an id of "WEBCLIENT" goes to setCcInfoObj, while any other non-empty id
        // goes to setAccountInfo with that id.
        if (reservation.getAccountDisplayId() == null
                || reservation.getAccountDisplayId().isEmpty()
                || "WEBCLIENT".equals(reservation.getAccountDisplayId())
                || "VISA".equals(reservation.getAccountDisplayId()) ) {
            setCcInfoObj(reservation.getPayment());
        } else {
            setAccountInfo(reservation.getAccountDisplayId(), reservation.getPayment());
        }
    }

    /**
     * Set base payment type and icon using account' Details
     *
     * @param accountDisplayId
     * @param acctPayment
     */
    private void setAccountInfo(String accountDisplayId, Ws_Payment acctPayment) {

        // base payment
        IconUtils.setTextViewIcon(getContext(), basePaymentTypeBtn, "CH.png",
                IconUtils.loadIcon(getContext(), "CH.png"),
                (int) DisplayUtils.dp2pixel(getContext(), 30), IconUtils.ButtonIconPlace.LEFT);
        // The base button always shows the account icon with the account display id as its text;
        // the second button then shows the account's own payment. Icons are 30 dp converted to
        // pixels.
        basePaymentTypeBtn.setTrText(accountDisplayId);

        // account's details payment
        if (acctPayment == null) {
            // An account with no payment object shows cash on the details button.
            IconUtils.setTextViewIcon(getContext(), acctPaymentTypeBtn, "pt_cash.png",
                    IconUtils.loadIcon(getContext(), "pt_cash.png"),
                    (int) DisplayUtils.dp2pixel(getContext(), 30), IconUtils.ButtonIconPlace.LEFT);
            acctPaymentTypeBtn.setTrText("CASH");
        } else {
            // The icon file is named after the payment type, e.g. type "CA" loads "CA.png"; type
            // "CA" is labelled "CASH" and any other type shows the payment's details text.
            IconUtils.setTextViewIcon(getContext(), acctPaymentTypeBtn, acctPayment.getType() + ".png",
                    IconUtils.loadIcon(getContext(), acctPayment.getType() + ".png"),
                    (int) DisplayUtils.dp2pixel(getContext(), 30), IconUtils.ButtonIconPlace.LEFT);
            acctPaymentTypeBtn.setTrText(!"CA".equals(acctPayment.getType()) ? acctPayment.getDetails() : "CASH");
        }

        // Hides the details button and divider when their text would repeat the account id or
        // contains "Charge"; INVISIBLE keeps their space. A null payment or null details leaves
        // them visible.
        if (acctPayment != null && acctPayment.getDetails() != null &&
                (acctPayment.getDetails().equals(accountDisplayId) || acctPayment.getDetails().contains("Charge"))) {
            acctPaymentTypeBtn.setVisibility(INVISIBLE);
            paymentTypeDiv.setVisibility(INVISIBLE);
        } else {
            acctPaymentTypeBtn.setVisibility(VISIBLE);
            paymentTypeDiv.setVisibility(VISIBLE);
        }

    }

    /**
     * Set base payment type and icon using payment object
     *
     * @param paymentObj
     */
    private void setCcInfoObj(Ws_Payment paymentObj) {
        // The card or cash display never uses the details button, so it and its divider are hidden
        // first, before the early return for a null payment.
        acctPaymentTypeBtn.setVisibility(INVISIBLE);
        paymentTypeDiv.setVisibility(INVISIBLE);

        if (paymentObj == null) {
            basePaymentTypeBtn.setTrText("Select Payment");
            return;
        }

        // no payment icon for cash unless cash form of payment is enabled
        if (AppState.getInitParameters(getContext()).isEnableCashFOP() || !"CA".equals(paymentObj.getType())) {

            if ("GP".equals(paymentObj.getType())) {
                // Type "GP" uses the bundled google drawable instead of a file named after the
                // type.
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.google);
                IconUtils.setTextViewIcon(getContext(), basePaymentTypeBtn, "google", bitmap,
                        (int) DisplayUtils.dp2pixel(getContext(), 30), IconUtils.ButtonIconPlace.LEFT);
            } else {
                // Other types load an icon file named after the type code, e.g. "CC" loads
                // "CC.png".
                String fileName = paymentObj.getType() + ".png";
                IconUtils.setTextViewIcon(getContext(), basePaymentTypeBtn, fileName,
                        IconUtils.loadIcon(getContext(), fileName),
                        (int) DisplayUtils.dp2pixel(getContext(), 30), IconUtils.ButtonIconPlace.LEFT);
            }
        }

        // Labels: "CA" shows "CASH" when cash is enabled and "Select Payment" otherwise, "CC"
        // shows "Credit Card in Car", "GP" shows "Pay", and every other type shows the payment's
        // details text.
        if ("CA".equals(paymentObj.getType())) {
            boolean enableCashFOP = AppState.getInitParameters(getContext()).isEnableCashFOP();
            basePaymentTypeBtn.setTrText(enableCashFOP ? "CASH" : "Select Payment");
        } else if ("CC".equals(paymentObj.getType())) {
            basePaymentTypeBtn.setTrText("Credit Card in Car");
        } else if ("GP".equals(paymentObj.getType())) {
            basePaymentTypeBtn.setTrText("Pay");
        } else {
            basePaymentTypeBtn.setTrText(paymentObj.getDetails());
        }
    }

    /**
     * One color for both payment buttons and the amount; the info icon is left unchanged.
     */
    public void setTextColor(int color) {
        basePaymentTypeBtn.setTextColor(color);
        acctPaymentTypeBtn.setTextColor(color);
        amountTV.setTextColor(color);
    }

    public void drawCorner(boolean drawCorner) {
        basePaymentTypeBtn.setDrawCorner(drawCorner);
    }

    /**
     * Affects only the base payment button; the info button stays clickable.
     */
    public void enableButton(boolean enabled) {
        basePaymentTypeBtn.setEnabled(enabled);
    }

    public void setPaymentList(List<PaymentObj> paymentOptionsList){
        // A new list on each call, so later changes to the caller's list do not reach this view
        // and repeated calls do not pile up Manage Payments entries. A null argument yields a list
        // holding only that entry.
        this.paymentObjList = new ArrayList<>();

        if(paymentOptionsList != null) {
            for (PaymentObj po : paymentOptionsList)
                this.paymentObjList.add(po);
        }

        addManagePaymentsOption();
    }
}
