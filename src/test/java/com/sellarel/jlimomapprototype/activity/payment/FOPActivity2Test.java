/*
 * Robolectric tests for the payment screen FOPActivity2 in each of its modes. They cover managing
 * payments (listing, adding a card, setting the default, deleting), filling in a company account's
 * requirements, adding a card for an account, the card-gateway mode, and the card editor's checks.
 * Each test starts signed in as customer 101, with card payments enabled through initParams. The
 * screen is either started by a real ReservationActivity, whose recorded start-for-result intent
 * is then built and whose result is fed back with receiveResult, or built directly from an ARGS
 * bundle carrying the mode. The main looper is idled after each build and click so posted UI work
 * runs before the asserts; server work is awaited with waitUntil.
 */
package com.sellarel.jlimomapprototype.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.FOPActivity2;
import com.sellarel.jlimomapprototype.activity.IFOPActivity.FOPActivityMode;
import com.sellarel.jlimomapprototype.activity.profile.ProfileTestSupport;
import com.sellarel.jlimomapprototype.activity.reservation.PaymentOptionsCallback_v2;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.utils.CompanyAccountUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.view.SwipePaymentView;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FOPActivity2Test extends ProfileTestSupport {
    /**
     * The result extra that tells the main screen to go on requesting a car after the payment
     * screen closes.
     */
    private static final String CONTINUE = ReservationActivity.CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION;
    /**
     * Held only when a test opened the main screen, so closeMain can take it through pause, stop
     * and destroy.
     */
    private ActivityController<ReservationActivity> main;

    /** Ann (101) signed in, her Visa the default; the company takes cards. */
    @Before
    public void signInAnn() {
        // The company must require a profile, allow phone-number login and accept cards; the other
        // tests rely on card rows and the card editor being available.
        initParams("{\"requireProfileForWork\":true,\"enablePhoneNumLogin\":true,\"enableCCFOP\":true}");
        signIn(101);
    }

    @After
    public void closeMain() {
        // Tests that build FOPActivity2 directly never open the main screen, so main is null for
        // them.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** The main screen as the launcher opens it, location granted. */
    private ReservationActivity openMain() {
        // Location is granted before setup, as the launcher would have ensured, so the main screen
        // does not stop to ask for it.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(ReservationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** The payment screen the main screen started, and the request it waits on. */
    private static FOPActivity2 openStarted(ShadowActivity.IntentForResult started) {
        // The main screen must have started the payment screen itself; the recorded intent is then
        // built so its extras reach the screen unchanged.
        assertEquals(FOPActivity2.class.getName(), started.intent.getComponent().getClassName());
        FOPActivity2 activity = Robolectric.buildActivity(FOPActivity2.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The payment screen as the main screen starts it: the ARGS bundle with the mode. */
    private static FOPActivity2 open(FOPActivityMode mode, Bundle args) {
        // The mode travels as its int value inside the ARGS bundle, under MODE, which is where the
        // screen reads it.
        args.putInt(FOPActivity2.MODE, mode.value);
        Intent intent = new Intent(context(), FOPActivity2.class).putExtra("ARGS", args);
        FOPActivity2 activity = Robolectric.buildActivity(FOPActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup rows(Activity activity) {
        return activity.findViewById(R.id.fop_payments_list);
    }

    /**
     * Reads a view's text inside the row-th child of the payments list; rows are in list order, so
     * index 0 is the first payment.
     */
    private static String rowText(Activity activity, int row, int id) {
        return ((TextView) rows(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(Activity activity, int row, int id) {
        click(rows(activity).getChildAt(row).findViewById(id));
    }

    /**
     * Fills all four editor fields and presses save, which triggers validation; the same call
     * serves both valid and rejected cards.
     */
    private static void enterCard(Activity activity, String number, String expiration, String cvv, String name) {
        ((EditText) activity.findViewById(R.id.cc_editor_number_et)).setText(number);
        ((EditText) activity.findViewById(R.id.cc_editor_exp_et)).setText(expiration);
        ((EditText) activity.findViewById(R.id.cc_editor_cvv_et)).setText(cvv);
        ((EditText) activity.findViewById(R.id.cc_editor_name_et)).setText(name);
        click(activity.findViewById(R.id.cc_editor_save_btn));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the screen is finishing with the given result code and that it echoes its mode
     * back under MODE, with -1 when the extra is missing. It then returns the intent so the caller
     * can read the other extras or pass it on to the main screen.
     */
    private static Intent result(Activity activity, int resultCode, FOPActivityMode mode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(mode.value, data.getIntExtra(FOPActivity2.MODE, -1));
        return data;
    }

    /** Ann's payments with the company account ACME-1 added on the service and stored. */
    public static void addAcmeAccount() {
        // Adds the account on the service, then reloads and caches the customer's payments and
        // processes the server message. Neither onError sets done, so the wait ends only when both
        // calls succeed.
        AtomicBoolean done = new AtomicBoolean();
        CompanyAccountUtils.addCompanyAccount(context(), "JL1", 101, "ACME-1", null, false, new CompanyAccountUtils.AddCompanyAccountCallback() {
            @Override
            public void onSuccess() {
                PaymentUtils.loadAndCachePayments(context(), new PaymentUtils.LoadPaymentsCallback() {
                    @Override
                    public void onSuccess(Map<Integer, Ws_Payments> payments, String serverMessage) {
                        PaymentUtils.processServerMessage(context(), payments, true);
                        done.set(true);
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }

            @Override
            public void onError(String message) {
            }
        });
        waitUntil(done::get);
    }

    // manage mode: from the drawer a card is added in the editor, kept by the
    // service and made default; back on the main screen the ride is paid with it
    @Test
    public void paymentsFromTheDrawerAddACardThatTheRideIsPaidWith() {
        ReservationActivity reservationActivity = openMain();
        ListView drawer = reservationActivity.findViewById(R.id.navigation_drawer_list_view);
        // The drawer entry is found by its text, so this depends on the label "Payments" and not
        // on its position.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).toString().equals("Payments")) {
                drawer.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(reservationActivity).getNextStartedActivityForResult();
        FOPActivity2 activity = openStarted(started);
        // The progress bar hiding marks the end of the payments load; the rows are only read after
        // that.
        waitUntil(() -> activity.findViewById(R.id.fop_progress_bar).getVisibility() == View.GONE);
        // One row at first, the customer's existing card ending 1111, shown as the default.
        assertEquals(1, rows(activity).getChildCount());
        assertEquals("***1111", rowText(activity, 0, R.id.li_cc_display_number_TV));
        assertEquals(View.VISIBLE, rows(activity).getChildAt(0).findViewById(R.id.li_cc_is_default_TV).getVisibility());

        click(activity.findViewById(R.id.fop_add_cc_btn));
        enterCard(activity, "5555 5555 5555 4444", "12/39", "123", "Ann Lee");
        // The new card comes back from the service as a second row, so the count is polled. The
        // editor fragment is gone once saving succeeds.
        waitUntil(() -> rows(activity).getChildCount() == 2);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CCEditorFragment"));
        assertEquals("Personal", rowText(activity, 1, R.id.li_corp_acct_TV));
        assertEquals("***4444", rowText(activity, 1, R.id.li_cc_display_number_TV));

        // Clicking the row's moving platform opens its swipe actions, among them set-default with
        // its three-line label.
        clickRow(activity, 1, R.id.moving_platform);
        assertEquals("Set\npreferred\ndefault", rowText(activity, 1, R.id.swipte_set_default_text_id));
        clickRow(activity, 1, R.id.swipe_set_default);
        // Setting the default goes through the service, so the test polls the database until the
        // new card is the stored default.
        waitUntil(() -> "MC ****4444".equals(new DbProvider(context()).getDefaultPayment(101).getDisplayStr()));
        assertEquals(View.VISIBLE, rows(activity).getChildAt(1).findViewById(R.id.li_cc_is_default_TV).getVisibility());
        assertEquals(View.GONE, rows(activity).getChildAt(0).findViewById(R.id.li_cc_is_default_TV).getVisibility());
        // a row bound again: a card to verify, then a default card without set-default, then Google Pay without the card's label
        SwipePaymentView row = (SwipePaymentView) rows(activity).getChildAt(0);
        // setData(payment, 0, false) rebinds the first row from JSON. The verification-pending
        // binding only has to succeed, the default card must hide its set-default action, and a GP
        // payment must show an empty account label.
        row.setData(GsonUtils.fromJson("{\"paymentType\":\"VI\",\"displayStr\":\"VI ****1111\",\"ccAuthAmtVerificationPending\":true}", PaymentObj.class), 0, false);
        row.setData(GsonUtils.fromJson("{\"paymentType\":\"VI\",\"displayStr\":\"VI ****1111\",\"isDefault\":true}", PaymentObj.class), 0, false);
        assertEquals(View.GONE, row.findViewById(R.id.swipe_set_default).getVisibility());
        row.setData(GsonUtils.fromJson("{\"paymentType\":\"GP\"}", PaymentObj.class), 0, false);
        assertEquals("", rowText(activity, 0, R.id.li_corp_acct_TV));

        // Back ends the screen with RESULT_CANCELED even though the default changed. Once the
        // result is delivered, the main screen's reservation still takes up the new default card.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Intent data = result(activity, Activity.RESULT_CANCELED, FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE);
        shadowOf(reservationActivity).receiveResult(started.intent, Activity.RESULT_CANCELED, data);
        assertEquals("MC ****4444", reservationActivity.getReservation().getPayment().getDetails());
    }

    // delete, after the question
    @Test
    public void deletedCardLeavesTheServiceAndTheList() {
        // Built directly in manage mode, with no main screen behind it.
        FOPActivity2 activity = open(FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE, new Bundle());
        waitUntil(() -> activity.findViewById(R.id.fop_progress_bar).getVisibility() == View.GONE);
        clickRow(activity, 0, R.id.moving_platform);
        clickRow(activity, 0, R.id.swipe_delete);
        // The delete only goes ahead after the confirmation dialog's OK.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_ok_btn));
        waitUntil(() -> rows(activity).getChildCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fop_no_payments_tv).getVisibility());
        // Deleting the only card also leaves the customer with no default payment in the database.
        assertNull(new DbProvider(context()).getDefaultPayment(101));
    }

    // an account row, and editing what the account asks for
    @Test
    public void accountRowOpensTheAccountsRequirements() {
        addAcmeAccount();
        FOPActivity2 activity = open(FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE, new Bundle());
        waitUntil(() -> activity.findViewById(R.id.fop_progress_bar).getVisibility() == View.GONE);
        // After the account is added, it sits in row 1, behind the card. It shows the account id
        // as its label and "Charge Account" in place of a card number.
        assertEquals("ACME-1", rowText(activity, 1, R.id.li_corp_acct_TV));
        assertEquals("Charge Account", rowText(activity, 1, R.id.li_cc_display_number_TV));
        clickRow(activity, 1, R.id.moving_platform);
        assertEquals(View.VISIBLE, rows(activity).getChildAt(1).findViewById(R.id.swipe_edit).getVisibility());
        // Edit starts another payment screen, in requirements mode, with the account id under
        // ACCT_NAME in its ARGS bundle.
        clickRow(activity, 1, R.id.swipe_edit);
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("ARGS");
        assertEquals(FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE.value, args.getInt(FOPActivity2.MODE));
        assertEquals("ACME-1", args.getString(FOPActivity2.ACCT_NAME));
    }

    // account requirements mode: the main screen's caller gets the account filled in
    @Test
    public void accountRequirementsAnswerTheMainScreen() {
        addAcmeAccount();
        List<String> heard = new ArrayList<>();
        // The true argument comes back to the callback as continueRequestingCar. The callback's
        // two methods record different strings, so the final list shows which one ran.
        openMain().showAccountRequirementsPage("ACME-1", true, new PaymentOptionsCallback_v2() {
            @Override
            public void onAccountRequirementsSelected(Ws_MobileAccount account, PaymentObj paymentObj, boolean continueRequestingCar) {
                heard.add(paymentObj.getDisplayStr() + " " + account.getReqs().get(0).getValue() + " " + continueRequestingCar);
            }

            @Override
            public void onFOPActivityBack(FOPActivityMode mode) {
                heard.add(mode.name());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        FOPActivity2 activity = openStarted(started);
        ViewGroup fields = activity.findViewById(R.id.fop_acct_reqs_fields);
        // The account's two requirement fields are built after a load, so their count is polled.
        waitUntil(() -> fields.getChildCount() == 2);
        assertEquals("Acme", text(activity, R.id.fop_acct_name_tv));
        click(activity.findViewById(R.id.fop_acct_reqs_ok_btn));
        // The first field is required: OK with it empty shows an error and keeps the screen open.
        assertEquals("Cost Center is required", text(activity, R.id.fop_acct_reqs_error_tv));
        assertFalse(activity.isFinishing());

        ((EditText) fields.getChildAt(0)).setText("CC-42");
        click(activity.findViewById(R.id.fop_acct_reqs_ok_btn));
        Intent data = result(activity, Activity.RESULT_OK, FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE);
        Ws_MobileAccount account = GsonUtils.fromJson(data.getStringExtra(FOPActivity2.WS_MOBILE_ACCT_JSON), Ws_MobileAccount.class);
        // Only the first field was filled in, so the second requirement returns with an empty
        // value.
        assertEquals("", account.getReqs().get(1).getValue());
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, data);
        // Exactly one callback ran, the selection one, with the account id, the value typed and
        // the continue flag; onFOPActivityBack was not called.
        assertEquals(List.of("ACME-1 CC-42 true"), heard);
    }

    // an account the customer does not have
    @Test
    public void accountRequirementsOfAnUnknownAccountEndTheScreen() {
        Bundle args = new Bundle();
        // An account id that is not among customer 101's payments.
        args.putString(FOPActivity2.ACCT_NAME, "GLOBEX-1");
        FOPActivity2 activity = open(FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE, args);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The account GLOBEX-1 is not among your payments.", ((TextView) dialog.findViewById(R.id.message_dlg_text)).getText().toString());
        click(dialog.findViewById(R.id.message_dlg_ok_btn));
        result(activity, Activity.RESULT_CANCELED, FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE);
    }

    // card for an account: the main screen drops the answer, the card stays under the account
    @Test
    public void cardAddedForAnAccountAnswersWithTheCard() {
        // The account is built from JSON with only its name, display id and company id, enough for
        // the editor's title and the card's parent link.
        Ws_MobileAccount acme = GsonUtils.fromJson("{\"acctName\":\"Acme\",\"accountDispId\":\"ACME-1\",\"compId\":\"JL1\"}", Ws_MobileAccount.class);
        openMain().openCreditCardEditorForAccount(acme, null, null, null);
        FOPActivity2 activity = openStarted(shadowOf(main.get()).getNextStartedActivityForResult());
        assertEquals("Card for ACME-1", text(activity, R.id.cc_editor_title_tv));
        enterCard(activity, "4012888888881881", "1/39", "321", "Ann Lee");
        waitUntil(activity::isFinishing);
        Intent data = result(activity, Activity.RESULT_OK, FOPActivityMode.ADD_CREDIT_CARD_FOR_ACCOUNT_MODE);
        assertEquals("ACME-1", GsonUtils.fromJson(data.getStringExtra(FOPActivity2.WS_MOBILE_ACCT_JSON), Ws_MobileAccount.class).getAccountDispId());
        // The result carries the account as JSON and the new card's database id, which is -1 if
        // the extra is missing. The card is stored under the account and is not made the default.
        PaymentObj card = new DbProvider(context()).getPaymentObjById(data.getLongExtra(FOPActivity2.ACCT_PAYMENT_ID, -1));
        assertEquals("VI ****1881", card.getDisplayStr());
        assertEquals("ACME-1", card.getParentAcctDispId());
        assertFalse(card.isDefault());
    }

    // card gateway mode: the gateway is not ready here
    @Test
    public void cardGatewayModeTellsItIsNotAvailable() {
        // This call turns on the card-gateway flag; the screen then opens in the gateway mode.
        initParams("{\"usePayrixCcGateway\":true}");
        openMain().openCreditCardEditorForAccount(null, null, null, null);
        FOPActivity2 activity = openStarted(shadowOf(main.get()).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message_dlg_text)).getText().toString().startsWith("Card payments are not available"));
        click(dialog.findViewById(R.id.message_dlg_ok_btn));
        Intent data = result(activity, Activity.RESULT_CANCELED, FOPActivityMode.ADD_PAYRIX_CC_GATEWAY_MODE);
        // Even though the result is RESULT_CANCELED, the screen asks the main screen to go on
        // requesting the car.
        assertTrue(data.getBooleanExtra(CONTINUE, false));
    }

    // the card editor's checks, then the service's
    @Test
    public void cardEditorRejectsWhatIsNotACard() {
        // Opened with no account in the bundle, the editor titles itself as a personal card.
        FOPActivity2 activity = open(FOPActivityMode.ADD_CREDIT_CARD_FOR_ACCOUNT_MODE, new Bundle());
        assertEquals("Personal Card", text(activity, R.id.cc_editor_title_tv));
        // Each row holds the number, expiry, CVV, name and the error the editor must show. They
        // run in order on the same screen, and each enterCard overwrites all four fields.
        String[][] cases = {
                {"4111111111111112", "12/39", "123", "Ann", "Card number is not valid"},
                {"411111", "12/39", "123", "Ann", "Card number is not valid"},
                {"4111111111111111", "13/39", "123", "Ann", "Expiration date must be MM/YY"},
                {"4111111111111111", "1239", "123", "Ann", "Expiration date must be MM/YY"},
                {"4111111111111111", "01/20", "123", "Ann", "The card has expired"},
                {"4111111111111111", "12/39", "12", "Ann", "CVV is not valid"},
                {"4111111111111111", "12/39", "123", " ", "Name on card is required"},
        };
        for (String[] c : cases) {
            enterCard(activity, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], text(activity, R.id.cc_editor_error_tv));
        }
        // This number passes the editor's own checks but is refused by the service, so its error
        // arrives asynchronously and the screen stays open.
        enterCard(activity, "3530111333300000", "12/39", "123", "Ann");
        waitUntil(() -> text(activity, R.id.cc_editor_error_tv).equals("This card type is not accepted"));
        assertFalse(activity.isFinishing());
    }
}
