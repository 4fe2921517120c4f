/*
 * Runs one payment screen in the mode given by the ARGS bundle, and opens the payments list when
 * no mode is given. Manage mode draws rows from the local payment database, loads payments through
 * PaymentUtils, and redraws after each load, Google Pay check, default change, deletion or card
 * save. Account requirements mode fetches the account's definition, fills its fields from answers
 * stored with the payment row, and writes new answers back to that row before returning them. Card
 * editing runs in CCEditorFragment, which reports back through onCreditCardSaved. A canceled
 * result is set first, so every exit carries the mode.
 */
package com.sellarel.jlimomapprototype.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg;
import com.sellarel.jlimomapprototype.fragment.CCEditorFragment;
import com.sellarel.jlimomapprototype.googlepay.GooglePayConfig;
import com.sellarel.jlimomapprototype.googlepay.GooglePayViewModel;
import com.sellarel.jlimomapprototype.utils.Common;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.view.SwipePaymentView;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.stubs.payments.CardGateway;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The form-of-payment screen, opened with the ARGS bundle in one of its modes:
 * manage (the customer's payments: add a card, set the default, edit, delete), account
 * requirements (what the account ACCT_NAME asks for with a ride; RESULT_OK with the account's
 * payment row id ACCT_PAYMENT_ID and the filled account WS_MOBILE_ACCT_JSON), or adding a card
 * (for the account of WS_MOBILE_ACCT_JSON, else personal; RESULT_OK with the card's row id), in
 * the app's card editor or through the card gateway. Every result carries MODE, and
 * ReservationActivity.CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION as it came.
 */
public class FOPActivity2 extends AppCompatActivity implements IFOPActivity, CCEditorFragment.CCEditorFragmentCallback {
    /**
     * Keys of the ARGS bundle and of the result extras, prefixed with the class's canonical name
     * so they do not clash with other screens' keys.
     */
    public static final String MODE = FOPActivity2.class.getCanonicalName() + ".Mode";
    public static final String ACCT_PAYMENT_ID = FOPActivity2.class.getCanonicalName() + ".AcctPaymentId";
    public static final String WS_MOBILE_ACCT_JSON = FOPActivity2.class.getCanonicalName() + ".WsMobileAcctJson";
    public static final String PAYRIX_WS_PAYMENT = FOPActivity2.class.getCanonicalName() + ".PayrixWsPayment";
    public static final String PAYRIX_CC_AMT_VERIFICATION = FOPActivity2.class.getCanonicalName() + ".PayrixCcAmtVerification";
    public static final String ACCT_NAME = FOPActivity2.class.getCanonicalName() + ".AcctName";

    private Bundle args;
    private FOPActivityMode mode;
    private LinearLayout paymentsList;
    private View progressBar;
    /** The row whose action buttons are showing. */
    private SwipePaymentView openRow;
    /**
     * Set by the Google Pay observer; while it is true, showPayments appends a Google Pay row.
     */
    private boolean googlePayReady;
    /**
     * Read from WS_MOBILE_ACCT_JSON at start and replaced by the service's copy in account
     * requirements mode; the results return it.
     */
    private Ws_MobileAccount account;
    /**
     * Editors kept in the same order as the account's requirement list, so the OK handler pairs
     * each editor with its requirement by index.
     */
    private final List<TrEditText> reqFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fop);

        ToolbarLayout toolbarLayout = (ToolbarLayout) findViewById(R.id.primary_toolbar_layout);
        Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.general_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        Common.INSTANCE.fixTopBar(getWindow(), findViewById(R.id.fop_activity_root));

        paymentsList = (LinearLayout) findViewById(R.id.fop_payments_list);
        progressBar = findViewById(R.id.fop_progress_bar);

        // Without ARGS an empty bundle is used, so every key reads its default and the screen
        // opens in manage mode.
        args = getIntent().getBundleExtra("ARGS") != null ? getIntent().getBundleExtra("ARGS") : new Bundle();
        // findByValue also falls back to manage mode for a value that matches no mode.
        mode = FOPActivityMode.findByValue(args.getInt(MODE, FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE.value));
        if (args.getString(WS_MOBILE_ACCT_JSON) != null) {
            account = GsonUtils.fromJson(args.getString(WS_MOBILE_ACCT_JSON), Ws_MobileAccount.class);
        }
        // back (or any finish without an answer) tells the mode
        setResult(RESULT_CANCELED, result());

        switch (mode) {
            case MANAGE_FORM_OF_PAYMENT_MODE:
                toolbarLayout.setActionBarTitle("Payments");
                openPaymentsList();
                break;
            case ACCOUNT_REQUIREMENTS_MODE:
                toolbarLayout.setActionBarTitle("Account");
                openAccountRequirements(args.getString(ACCT_NAME));
                break;
            case ADD_CREDIT_CARD_FOR_ACCOUNT_MODE:
                toolbarLayout.setActionBarTitle("Add Credit Card");
                // Not added to the back stack, so in this mode back finishes the screen with the
                // canceled result.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fop_fragment_container, CCEditorFragment.newInstance(0, account != null ? account.getAccountDispId() : null), CCEditorFragment.TAG)
                        .commit();
                break;
            case ADD_PAYRIX_CC_GATEWAY_MODE:
                toolbarLayout.setActionBarTitle("Add Credit Card");
                // When the card gateway is not ready, the screen shows a message and passes finish
                // as the dialog's callback.
                if (!CardGateway.isReady(this)) {
                    new MessageDialog(this).show("Add Credit Card", "Card payments are not available now. Please try again later.", this::finish);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the back dispatcher, so it first pops an open card editor and only
            // then leaves the screen.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result extras: the mode, and the continue flag as it came.
     */
    private Intent result() {
        // Builds a fresh intent on each call, so RESULT_OK answers add their own extras without
        // touching the canceled result. The continue flag defaults to false when it is absent.
        return new Intent()
                .putExtra(MODE, mode.value)
                .putExtra(ReservationActivity.CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION,
                        args.getBoolean(ReservationActivity.CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION, false));
    }

    // --- manage mode ---

    private void openPaymentsList() {
        View addCardBtn = findViewById(R.id.fop_add_cc_btn);
        // The add-card button shows only when the init parameters enable card payments, and it
        // opens the editor with id 0, as add-card mode does.
        addCardBtn.setVisibility(AppState.getInitParameters(this).isEnableCCFOP() ? View.VISIBLE : View.GONE);
        addCardBtn.setOnClickListener(v -> openCardEditor(0, null));
        // Rows from the local database show at once; the progress bar stays until the load
        // answers.
        showPayments();
        showProgress(true);
        PaymentUtils.loadAndCachePayments(this, new PaymentUtils.LoadPaymentsCallback() {
            @Override
            public void onSuccess(Map<Integer, Ws_Payments> paymentsList, String serverMessage) {
                PaymentUtils.processServerMessage(FOPActivity2.this, paymentsList, true);
                showProgress(false);
                // Redrawn from the database once the load answers.
                showPayments();
            }

            @Override
            public void onError(String message) {
                showProgress(false);
                new MessageDialog(FOPActivity2.this).show("Payments", message);
            }
        });
        if (GooglePayConfig.INSTANCE.isGooglePayEnabled(this)) {
            // Each readiness change from the view model redraws the list; a null value counts as
            // not ready.
            new ViewModelProvider(this).get(GooglePayViewModel.class).getCanUseGooglePay().observe(this, ready -> {
                googlePayReady = Boolean.TRUE.equals(ready);
                showPayments();
            });
        }
    }

    /**
     * The stored payments, one swipeable row each, and Google Pay when the device can pay with it.
     */
    private void showPayments() {
        // Read fresh from the database for the signed-in customer on every call.
        List<PaymentObj> payments = new DbProvider(this).getPaymentObjs(AppState.getCurrentProfile(this, false).getCustId());
        if (googlePayReady) {
            // The Google Pay row is built in memory, never saved, and goes last in the list.
            PaymentObj googlePay = new PaymentObj();
            googlePay.setPaymentType("GP");
            googlePay.setDisplayStr("Google Pay");
            payments.add(googlePay);
        }
        paymentsList.removeAllViews();
        // The open row's view has just been removed, so the reference to it is dropped.
        openRow = null;
        for (int i = 0; i < payments.size(); i++) {
            SwipePaymentView row = new SwipePaymentView(this);
            row.setData(payments.get(i), i, Config.getIsAccountETGLogic());
            // Every listener shares this list, so a row's position indexes the same payment the
            // row shows.
            row.setSwipePaymentViewListener(new RowListener(payments));
            paymentsList.addView(row);
        }
        // The Google Pay row counts here, so a customer with no stored payments but Google Pay
        // available sees no empty message.
        findViewById(R.id.fop_no_payments_tv).setVisibility(payments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class RowListener implements SwipePaymentView.SwipePaymentViewListener {
        private final List<PaymentObj> payments;

        RowListener(List<PaymentObj> payments) {
            this.payments = payments;
        }

        @Override
        public void onSwipeViewClicked(SwipePaymentView view, int position) {
            // Example: with row A open, tapping B closes A and opens B; tapping A again closes it
            // and leaves no row open.
            if (openRow != null) {
                openRow.closePanel();
            }
            // a tap on the open row closes it; Google Pay (not stored) has nothing to manage
            if (openRow != view && payments.get(position).getId() > 0) {
                view.showActionPanel();
                openRow = view;
            } else {
                openRow = null;
            }
        }

        @Override
        public void onActionButtonClicked(SwipePaymentView view, SwipePaymentView.SwipeButtonType type, int position) {
            PaymentObj payment = payments.get(position);
            switch (type) {
                case SET_DEFAULT:
                    if (payment.isCcAuthAmtVerificationPending() && !payment.isReenterCvv()) {
                        // the amount charged to the card is confirmed through the card gateway
                        new MessageDialog(FOPActivity2.this).show("Verify Card", "Card verification is not available now. Please try again later.");
                    } else {
                        // A card still waiting for amount verification can be made the default
                        // when it needs its CVV re-entered.
                        changePayments(true, payment);
                    }
                    break;
                case EDIT:
                    // An account opens another copy of this screen in account requirements mode,
                    // keyed by the row's display string, and it is started without asking for a
                    // result.
                    if (PaymentUtils.isAccount(payment.getPaymentType())) {
                        Bundle reqArgs = new Bundle();
                        reqArgs.putInt(MODE, FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE.value);
                        reqArgs.putString(ACCT_NAME, payment.getDisplayStr());
                        startActivity(new Intent(FOPActivity2.this, FOPActivity2.class).putExtra("ARGS", reqArgs));
                    } else {
                        // A card opens the editor on its stored id and keeps the account the card
                        // belongs to.
                        openCardEditor(payment.getId(), payment.getParentAcctDispId());
                    }
                    view.closePanel();
                    break;
                case DELETE:
                    // The payment is deleted only after the customer answers yes.
                    new QuestionYesNoDlg(FOPActivity2.this).show("Delete", "Delete " + payment.getDisplayStr() + "?", new QuestionYesNoDlg.Callback() {
                        @Override
                        public void onYes() {
                            changePayments(false, payment);
                        }
                    });
                    break;
                case CLOSE:
                    view.closePanel();
                    openRow = null;
                    break;
            }
        }
    }

    /**
     * Makes the payment the default one, or deletes it, on the service; the list shows the
     * payments as stored after.
     */
    private void changePayments(boolean setDefault, PaymentObj payment) {
        // One callback serves both actions: on success the rows are redrawn from the database; on
        // error the progress bar hides and the message shows.
        PaymentUtils.PaymentCallback callback = new PaymentUtils.PaymentCallback() {
            @Override
            public void onSuccess(PaymentObj result) {
                showProgress(false);
                showPayments();
            }

            @Override
            public void onError(String message) {
                showProgress(false);
                new MessageDialog(FOPActivity2.this).show("Payments", message);
            }
        };
        showProgress(true);
        if (setDefault) {
            PaymentUtils.setDefaultPayment(this, payment, callback);
        } else {
            PaymentUtils.deletePayment(this, payment, callback);
        }
    }

    /**
     * Added to the back stack, so back or up returns to the list.
     */
    private void openCardEditor(long paymentId, String parentAcctDispId) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fop_fragment_container, CCEditorFragment.newInstance(paymentId, parentAcctDispId), CCEditorFragment.TAG)
                .addToBackStack(CCEditorFragment.TAG)
                .commit();
    }

    /**
     * Manage mode goes back to the list; adding a card for the main screen answers with the card.
     */
    @Override
    public void onCreditCardSaved(PaymentObj paymentObj) {
        // Manage mode drops the editor and redraws the list with the saved card. The other modes
        // answer RESULT_OK with the card's id under ACCT_PAYMENT_ID, plus the account JSON when
        // the screen has an account.
        if (mode == FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE) {
            getSupportFragmentManager().popBackStack();
            showPayments();
        } else {
            Intent data = result().putExtra(ACCT_PAYMENT_ID, paymentObj.getId());
            if (account != null) {
                data.putExtra(WS_MOBILE_ACCT_JSON, GsonUtils.toGsonString(account));
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // --- account requirements mode ---

    /**
     * Asks for what the customer's account asks for with a ride, the values entered last time
     * filled in.
     */
    private void openAccountRequirements(String acctDispId) {
        final int custId = AppState.getCurrentProfile(this, false).getCustId();
        // Looks the account up among the customer's stored payments by the name it was given; a
        // null name skips the lookup.
        final PaymentObj acctPayment = acctDispId == null ? null : new DbProvider(this).getPaymentAcct(custId, acctDispId, null);
        // An account not stored for this customer ends the screen once the message is closed.
        if (acctPayment == null) {
            new MessageDialog(this).show("Account", "The account " + acctDispId + " is not among your payments.", this::finish);
            return;
        }
        showProgress(true);
        // The account's current definition comes from the service, for the company stored on the
        // payment row.
        PaymentUtils.getAccountInfo(this, acctPayment.getCompId(), acctDispId, new PaymentUtils.AccountInfoCallback() {
            @Override
            public void onSuccess(Ws_MobileAccount mobileAccount) {
                showProgress(false);
                // The service's account replaces any account passed in, so the service's
                // requirement list drives the form.
                account = mobileAccount;
                showAccountRequirements(acctPayment);
            }

            @Override
            public void onError(String message) {
                showProgress(false);
                new MessageDialog(FOPActivity2.this).show("Account", message, FOPActivity2.this::finish);
            }
        });
    }

    private void showAccountRequirements(final PaymentObj acctPayment) {
        findViewById(R.id.fop_acct_reqs_wrap).setVisibility(View.VISIBLE);
        ((TrTextView) findViewById(R.id.fop_acct_name_tv)).setTrText(account.getAcctName());
        // Answers saved earlier with the payment row as account JSON; absent on first use.
        Ws_MobileAccount stored = acctPayment.getJsonObj() == null ? null : GsonUtils.fromJson(acctPayment.getJsonObj(), Ws_MobileAccount.class);
        LinearLayout fields = (LinearLayout) findViewById(R.id.fop_acct_reqs_fields);
        // A null list counts as empty, so OK saves at once with no fields.
        List<Ws_MobileAccount.Req> reqs = account.getReqs() != null ? account.getReqs() : new ArrayList<>();
        for (Ws_MobileAccount.Req req : reqs) {
            TrEditText field = new TrEditText(this);
            field.setTrHint(req.getName() + (req.isRequired() ? " *" : ""));
            if (stored != null && stored.getReqs() != null) {
                for (Ws_MobileAccount.Req storedReq : stored.getReqs()) {
                    // Matched by requirement name; when several stored entries share that name,
                    // the last one with a value wins.
                    if (req.getName().equals(storedReq.getName()) && storedReq.getValue() != null) {
                        field.setText(storedReq.getValue());
                    }
                }
            }
            fields.addView(field);
            // Added in requirement order, which keeps reqFields index-aligned with reqs as the OK
            // handler expects.
            reqFields.add(field);
        }
        findViewById(R.id.fop_acct_reqs_ok_btn).setOnClickListener(v -> {
            for (int i = 0; i < reqs.size(); i++) {
                String value = reqFields.get(i).getText().toString().trim();
                // Stops at the first required field left blank after trimming. Values of earlier
                // fields are already written into the account, but nothing is saved until every
                // field passes.
                if (reqs.get(i).isRequired() && value.isEmpty()) {
                    ((TrTextView) findViewById(R.id.fop_acct_reqs_error_tv)).setTrText(reqs.get(i).getName() + " is required");
                    return;
                }
                reqs.get(i).setValue(value);
            }
            // The filled account is stored on the payment row, so the next visit fills these
            // answers in, and the same JSON is returned with the row id.
            String json = GsonUtils.toGsonString(account);
            new DbProvider(this).updatePaymentJson(AppState.getCurrentProfile(this, false).getCustId(), acctPayment.getId(), json);
            setResult(RESULT_OK, result().putExtra(ACCT_PAYMENT_ID, acctPayment.getId()).putExtra(WS_MOBILE_ACCT_JSON, json));
            finish();
        });
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
