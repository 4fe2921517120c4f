/*
 * Robolectric tests drive the ride summary screen from start to finish. Each test saves a job
 * fetched from the server into the local database and starts the activity with that job and
 * customer id in an "ARGS" bundle. It then lets the main looper run and checks views, dialogs,
 * activity results and the job read back from the server. The signed-in profile, its default tip
 * and the company init parameters are static state set before each test, and some tests overwrite
 * them before opening a ride. Helpers accept either an Activity or a Dialog, so the same lookups
 * serve the screen and its pop-ups.
 */
package com.sellarel.jlimomapprototype.activity.reservationsammary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.adapter.summary.RSPaymentOptionsView;
import com.sellarel.jlimomapprototype.adapter.summary.RSTextView;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.ReservationRepository;
import com.sellarel.jlimomapprototype.dialog.SetRideRatingDlg;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReservationSummaryActivityTest extends AppTestSupport {

    /** Ann (101) signed in with a 15% default tip; the company shows the tip question. */
    @Before
    public void signIn() {
        signIn(0.15);
        // The tip-question flag is what lets the rating dialog offer a tip section for the card
        // rides below.
        initParams("{\"mobileShowTipQuestion\":true}");
    }

    /**
     * Signing in again replaces the stored profile, so a test can change the default tip before
     * opening a ride; the fraction, e.g. 0.15, goes straight into the profile JSON.
     */
    private static void signIn(double defaultTip) {
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), GsonUtils.fromJson("{\"custId\":101,\"defaultGratuityPct\":" + defaultTip + "}", Ws_Profile.class));
    }

    private static void initParams(String json) {
        // This replaces the whole init parameter set, so a test passing other JSON drops the
        // tip-question flag set before each test.
        AppState.setInitParameters(context(), GsonUtils.fromJson(json, Ws_InitParam.class));
    }

    private static Ws_JobObj fetchFromServer(int jobId) {
        // The repository call delivers its job asynchronously. The AtomicReference carries that
        // value from the subscriber back to the test, and waitUntil holds the test until it has
        // arrived.
        AtomicReference<Ws_JobObj> job = new AtomicReference<>();
        new ReservationRepository(context()).fetchJobObjRemotely("dev-1", 101, jobId).subscribe(job::set);
        waitUntil(() -> job.get() != null);
        return job.get();
    }

    /** The summary as the main screen starts it, for Ann's trip as the job list stored it. */
    private static ReservationSummaryActivity open(int jobId) {
        // The job is saved locally before the screen starts, because an unsaved job (4242 below)
        // gets the no-summary dialog instead of a summary.
        new DbProvider(context()).saveReservation(new Reservation(fetchFromServer(jobId)));
        ReservationSummaryActivity activity = start(jobId);
        // A non-empty time field means the reservation has been bound. Idling afterwards runs work
        // posted after binding, such as the rating dialog that later tests read with
        // getLatestDialog.
        waitUntil(() -> text(activity, R.id.summary_time_tv).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ReservationSummaryActivity start(int jobId) {
        // setup runs the activity through create, start and resume, so the screen is live when
        // returned.
        return build(jobId).setup().get();
    }

    private static ActivityController<ReservationSummaryActivity> build(int jobId) {
        Bundle args = new Bundle();
        // Customer 101 matches the signed-in profile and the id used when the reservation is read
        // back from the database.
        args.putInt("JOB_ID", jobId);
        args.putInt("CUST_ID", 101);
        Intent intent = new Intent(context(), ReservationSummaryActivity.class).putExtra("ARGS", args);
        return Robolectric.buildActivity(ReservationSummaryActivity.class, intent);
    }

    private static String text(Object parent, int id) {
        // Anything that is not an Activity is cast to Dialog, so passing another type throws
        // ClassCastException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static boolean visible(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return view.getVisibility() == View.VISIBLE;
    }

    private static void click(Object parent, int id) {
        (parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id)).performClick();
        // Idling after the click runs whatever the click posted, so assertions made right after
        // see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertReorder(Activity activity, int jobId, String flag) {
        // A reorder finishes the screen with RESULT_OK and returns the job id plus a boolean flag
        // naming which reorder was chosen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(jobId, shadowOf(activity).getResultIntent().getIntExtra("JOB_ID", 0));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(flag, false));
    }

    private static Dialog rateAndOk(int stars, String comment) {
        // This acts on the most recent dialog, which callers expect to be the rating dialog opened
        // with the summary.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.srr_ratingbar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.srr_et)).setText(comment);
        click(dialog, R.id.srr_dlg_ok_btn);
        return dialog;
    }

    @Test
    public void droppedOffRideOpensWithFareAndPayment() {
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context(), "jobs").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The two notifications are keyed by job id. After opening job 1003 only 1005 is still
        // active, so the summary dismisses just its own ride's notification.
        notifications.notify(1003, notification);
        notifications.notify(1005, notification);
        ReservationSummaryActivity activity = open(1003);
        assertEquals("Ride Summary", text(activity, R.id.toolbar_title_tv));
        assertEquals("Passengers: 1", text(activity, R.id.summary_passengers_tv));
        assertEquals("12 Main St, Springfield", rowText(activity, R.id.summary_pick_up_row));
        assertEquals("350 5th Ave, New York", rowText(activity, R.id.summary_drop_off_row));
        assertFalse(visible(activity, R.id.summary_stop1_row));
        assertEquals("VI ****1111", text(activity, R.id.rs_payment_type_btn));
        assertEquals("$40.00", text(activity, R.id.rs_amount_textview));
        assertTrue(visible(activity, R.id.rs_amount_explain_button));
        assertEquals("Sedan", text(activity, R.id.summary_car_class_tv));
        assertEquals(1, notifications.getActiveNotifications().length);
        assertEquals(1005, notifications.getActiveNotifications()[0].getId());
    }

    private static String rowText(Activity activity, int rowId) {
        // The line views are looked up through the row, because several rows carry views with the
        // same ids.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.rs_line2_tv)).getText().toString();
    }

    // an account with its card, and the stops
    @Test
    public void accountRideShowsAccountCardAndStops() {
        ReservationSummaryActivity activity = open(1006);
        assertEquals("ACME1042", text(activity, R.id.rs_payment_type_btn));
        assertEquals("VI ****1111", text(activity, R.id.rs_acct_payment_type_btn));
        assertTrue(visible(activity, R.id.rs_acct_payment_type_btn));
        assertEquals("1000 5th Ave, New York", rowText(activity, R.id.summary_stop1_row));
        assertEquals("Central Park West & 72nd St", rowText(activity, R.id.summary_stop2_row));
        assertEquals("Stop 2", ((TextView) activity.findViewById(R.id.summary_stop2_row).findViewById(R.id.rs_line1_tv)).getText().toString());
    }

    @Test
    public void textRowDeleteButtonTellsItsTag() {
        ReservationSummaryActivity activity = open(1003);
        RSTextView row = activity.findViewById(R.id.summary_stop1_row);
        List<Object> tapped = new ArrayList<>();
        // The delete button is made visible and tagged by hand; the callback must receive exactly
        // that tag, once.
        row.setStopButtonVisible(true);
        row.setStopButtonTag("stop 1");
        row.setActionCallback(tapped::add);
        row.findViewById(R.id.rs_delete_button).performClick();
        assertEquals(Collections.singletonList("stop 1"), tapped);
    }

    @Test
    public void paymentRowOffersPaymentsToChoose() {
        ReservationSummaryActivity activity = open(1003);
        RSPaymentOptionsView paymentView = activity.findViewById(R.id.summary_payment_view);
        List<String> chosen = new ArrayList<>();
        paymentView.setRSPaymentOptionsViewListener(new RSPaymentOptionsView.SimpleRSPaymentOptionsViewListener() {
            @Override
            public void onCreditCardSelected(PaymentObj paymentObj) {
                chosen.add(paymentObj.getDisplayStr());
            }

            @Override
            public void onManagePaymentSelected() {
                chosen.add("manage");
            }
        });
        // No payment list has been given to the view yet, and this first tap goes straight to
        // onManagePaymentSelected, which supplies the first "manage" in the expected list.
        click(activity, R.id.rs_payment_type_btn);
        PaymentObj card = new PaymentObj();
        card.setDisplayStr("MC ****4444");
        card.setPaymentType("MC");
        paymentView.setPaymentList(Collections.singletonList(card));
        // With one card set, the dialog lists the card at position 0 and "Manage Payments" at 1.
        // Tapping row 0 and then row 1 adds the card's display string and then "manage".
        for (int row = 0; row < 2; row++) {
            click(activity, R.id.rs_payment_type_btn);
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.payment_options_dlg_list);
            assertEquals("Manage Payments", list.getItemAtPosition(1));
            list.performItemClick(null, row, row);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[manage, MC ****4444, manage]", chosen.toString());
    }

    @Test
    public void fareDetailsShowCouponAndTotal() {
        ReservationSummaryActivity activity = open(1008);
        assertEquals("Coupon SAVE5: -$5.00", text(activity, R.id.summary_coupon_tv));
        assertEquals("Coupon verified", text(activity, R.id.summary_coupon_verification_tv));
        click(activity, R.id.rs_amount_explain_button);
        // Worked: the 20.00 base fare less the 5.00 coupon gives 15.00.
        assertEquals("Base fare: $20.00\nCoupon: -$5.00\nTotal: $15.00", text(ShadowDialog.getLatestDialog(), R.id.message_dlg_text));
    }

    @Test
    public void reorderReturnsTheRide() {
        ReservationSummaryActivity activity = open(1003);
        click(activity, R.id.summary_reorder_ride_btn);
        assertReorder(activity, 1003, "REORDER_RIDE");
    }

    @Test
    public void rideBackFromAnAirportIsAskedFirst() {
        ReservationSummaryActivity activity = open(1001);
        click(activity, R.id.summary_reorder_ride_back_btn);
        Dialog question = ShadowDialog.getLatestDialog();
        // Ride 1001's ride back starts at an airport, so a question appears and the screen stays
        // open until OK. Ride 1003 below gets no question and reorders at once.
        assertEquals("Your ride back starts at the airport: JFK Airport Terminal 4. Order it?", text(question, R.id.message_dlg_text));
        assertFalse(activity.isFinishing());
        click(question, R.id.message_dlg_ok_btn);
        assertReorder(activity, 1001, "REORDER_RIDE_BACK");

        ReservationSummaryActivity other = open(1003);
        click(other, R.id.summary_reorder_ride_back_btn);
        assertReorder(other, 1003, "REORDER_RIDE_BACK");
    }

    // default tip 15% of 30 + 10, stored on the server
    @Test
    public void ratingWithTipIsStoredOnTheServer() {
        ReservationSummaryActivity activity = open(1003);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visible(dialog, R.id.srr_dlg_tips_layout_2));
        assertTrue(((RadioButton) dialog.findViewById(R.id.srr_gratuity_radio_2)).isChecked());
        // Worked: a 30 fare plus 10 extras is 40.00; 15% of 40 is 6.00, and 40 + 6 gives 46.00.
        assertEquals("6.00", text(dialog, R.id.srr_dlg_tv_tips_percentage_value));
        assertEquals("46.00", text(dialog, R.id.srr_dlg_tv_tips_total_value));
        rateAndOk(4, "Nice ride");
        waitUntil(() -> visible(activity, R.id.summary_rating_bar));
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.summary_rating_bar)).getRating(), 0);
        assertEquals("Nice ride", text(activity, R.id.summary_rating_comment_tv));
        // One rating lands in three places: the summary views, the local reservation's rated flag,
        // and the server job, whose fare now holds the tip.
        assertTrue(new DbProvider(context()).getReservation(1003, 101).isRated());
        Ws_JobObj job = fetchFromServer(1003);
        assertEquals(4, job.getRating());
        assertEquals("Nice ride", job.getRatingComment());
        assertEquals(6.0, job.getFare().getGratuity(), 0);
        assertEquals(46.0, job.getFare().getTotal(), 0);
        // The amount row now shows the total including the tip, and the breakdown gains a Tip
        // line.
        assertEquals("$46.00", text(activity, R.id.rs_amount_textview));
        click(activity, R.id.rs_amount_explain_button);
        assertEquals("Base fare: $30.00\nExtras: $10.00\nTip: $6.00\nTotal: $46.00", text(ShadowDialog.getLatestDialog(), R.id.message_dlg_text));
    }

    // 18: a rating sent just before the screen goes to the background is still stored and shown
    @Test
    public void ratingSentBeforeAPauseIsStoredAndShown() {
        new DbProvider(context()).saveReservation(new Reservation(fetchFromServer(1003)));
        ActivityController<ReservationSummaryActivity> screen = build(1003).setup();
        // These steps repeat open by hand, so the test keeps the controller and can pause and
        // resume the same screen.
        waitUntil(() -> text(screen.get(), R.id.summary_time_tv).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.srr_ratingbar)).setRating(4);
        // The click is made without idling, so the rating request is still pending when the screen
        // pauses and resumes.
        dialog.findViewById(R.id.srr_dlg_ok_btn).performClick();
        screen.pause().resume();
        waitUntil(() -> visible(screen.get(), R.id.summary_rating_bar));
        assertTrue(new DbProvider(context()).getReservation(1003, 101).isRated());
    }

    // "No" to the tip sends no tip
    @Test
    public void noToTheTipSendsNone() {
        open(1006);
        // Answering no before OK means the server job gets the rating but a gratuity of 0.
        click(ShadowDialog.getLatestDialog(), R.id.srr_dlg_radiono);
        rateAndOk(3, "");
        // Each poll fetches the job again, so the wait ends only once the server has applied the
        // rating.
        waitUntil(() -> fetchFromServer(1006).getRating() == 3);
        assertEquals(0, fetchFromServer(1006).getFare().getGratuity(), 0);
    }

    // the server refuses a ride rated with no stars
    @Test
    public void ratingWithoutStarsIsRefused() {
        open(1005);
        rateAndOk(0, "");
        // A zero-star rating ends with this toast, and the server job keeps a rating of 0.
        waitUntil(() -> "Can not rate ride".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, fetchFromServer(1005).getRating());
    }

    // a tip only for a card or Google Pay
    @Test
    public void tipIsOfferedOnlyForCardOrGooglePay() {
        open(1005);
        assertFalse(visible(ShadowDialog.getLatestDialog(), R.id.srr_dlg_tips_layout));
        open(1009);
        // Ride 1009, like 1005, opens its rating dialog without the tip section, while 1008 shows
        // it.
        assertFalse(visible(ShadowDialog.getLatestDialog(), R.id.srr_dlg_tips_layout));
        ReservationSummaryActivity activity = open(1008);
        assertTrue(visible(ShadowDialog.getLatestDialog(), R.id.srr_dlg_tips_layout_2));

        // one dialog shown again, with a decimal comma: the cash ride sends no tip, the card ride is asked again
        Locale locale = Locale.getDefault();
        // In the German locale decimals use a comma, yet the tip must still reach the callback as
        // 3.0. The finally block restores the default locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Double> tips = new ArrayList<>();
            List<Boolean> asked = new ArrayList<>();
            // One dialog object is reused for 1008, 1005 and 1008. The expected lists show that
            // 1005 gets neither the tip section nor a tip, and that 1008 gets both again each
            // time. Worked: 15% of the 20.00 base fare gives 3.0.
            SetRideRatingDlg rating = new SetRideRatingDlg(activity);
            for (int jobId : new int[]{1008, 1005, 1008}) {
                rating.show(new Reservation(fetchFromServer(jobId)), true, false, (stars, comment, tip, percent) -> tips.add(tip));
                shadowOf(Looper.getMainLooper()).idle();
                // Visibility is read before OK, since OK is what reports the tip.
                asked.add(visible(ShadowDialog.getLatestDialog(), R.id.srr_dlg_tips_layout_2));
                click(ShadowDialog.getLatestDialog(), R.id.srr_dlg_ok_btn);
            }
            assertEquals(List.of(3.0, 0.0, 3.0), tips);
            assertEquals(List.of(true, false, true), asked);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void ratedRideShowsItsRating() {
        ReservationSummaryActivity activity = open(1001);
        // An already rated ride opens no rating dialog, so getLatestDialog stays null.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Right on time", text(activity, R.id.summary_rating_comment_tv));
    }

    @Test
    public void cancelledRideIsNotRated() {
        ReservationSummaryActivity activity = open(1002);
        assertEquals("Cancelled Ride", text(activity, R.id.toolbar_title_tv));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(visible(activity, R.id.summary_rating_bar));
        // A cancelled ride shows neither the amount nor its info button.
        assertFalse(visible(activity, R.id.rs_amount_textview) || visible(activity, R.id.rs_amount_explain_button));
    }

    @Test
    public void legendCompanyAccountShowsOneDollar() {
        // Only legend is set here, which also drops the tip-question flag.
        initParams("{\"legend\":true}");
        ReservationSummaryActivity activity = open(1011);
        assertEquals("$1.00", text(activity, R.id.rs_amount_textview));
        assertFalse(visible(activity, R.id.rs_amount_explain_button));
    }

    @Test
    public void missingOrActiveRideHasNoSummary() {
        // Two cases share one path. Job 4242 is never saved locally, and 1014 is saved but, going
        // by the test name, still active. Both show the same message and finish with
        // RESULT_CANCELED after OK.
        for (int jobId : new int[]{4242, 1014}) {
            if (jobId == 1014) {
                new DbProvider(context()).saveReservation(new Reservation(fetchFromServer(jobId)));
            }
            ReservationSummaryActivity activity = start(jobId);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("There is no summary for this ride", text(dialog, R.id.message_dlg_text));
            click(dialog, R.id.message_dlg_ok_btn);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    // S3
    @Test
    public void amountProgressHidesTheInfoButton() {
        ReservationSummaryActivity activity = open(1003);
        RSPaymentOptionsView paymentView = activity.findViewById(R.id.summary_payment_view);
        // Showing amount progress hides the info button and shows the bar; hiding the progress
        // brings back both the button and the amount.
        paymentView.showAmountProgress(true);
        assertFalse(visible(activity, R.id.rs_amount_explain_button));
        assertTrue(visible(activity, R.id.rs_amount_progressbar));
        paymentView.showAmountProgress(false);
        assertTrue(visible(activity, R.id.rs_amount_explain_button) && visible(activity, R.id.rs_amount_textview));
    }

    // S12
    @Test
    public void noDefaultTipSelectsNoPercent() {
        // With a zero default tip the tip section still appears, but no percent is preselected:
        // the other option is off and its seekbar is hidden.
        signIn(0);
        open(1003);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visible(dialog, R.id.srr_dlg_tips_layout_2));
        assertFalse(((RadioButton) dialog.findViewById(R.id.srr_gratuity_radio_other)).isChecked());
        assertFalse(visible(dialog, R.id.srr_dlg_tip_seekbar));
    }

    // S12
    @Test
    public void defaultTipOf29PercentIsKept() {
        signIn(0.29);
        open(1003);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A 29% default is kept on the seekbar as 29; worked: 29% of 40.00 is 11.60.
        assertEquals(29, ((SeekBar) dialog.findViewById(R.id.srr_dlg_tip_seekbar)).getProgress());
        assertEquals("11.60", text(dialog, R.id.srr_dlg_tv_tips_percentage_value));
    }
}
