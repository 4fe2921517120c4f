/*
 * Shows a finished ride's summary as a passive view: once the view exists, the args go to the
 * presenter, which then calls the show methods to fill the time, addresses, stops, driver, map,
 * coupon, fare, rating and car class. Lifecycle calls and button clicks are passed straight to the
 * presenter, and the presenter's answers come back through the same View contract. The args and
 * the reservation come only from getInstance, not from a Bundle. Reordering ends with
 * finishWithReorder, which sets the activity result before finishing.
 */
package com.sellarel.jlimomapprototype.fragment.reservationsummary_v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.adapter.summary.RSPaymentOptionsView;
import com.sellarel.jlimomapprototype.adapter.summary.RSTextView;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg;
import com.sellarel.jlimomapprototype.dialog.SetRideRatingDlg;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_Coupon;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.car.Ws_CarClass;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * The summary of a finished ride. The presenter loads the ride by its args; the payment row shows
 * the payment of the reservation handed in with them. Reordering finishes the activity with
 * RESULT_OK, "JOB_ID" and "REORDER_RIDE" or "REORDER_RIDE_BACK".
 */
public class ReservationSummaryFragment extends Fragment implements ReservationSummaryFragmentContract.View {
    public static final String TAG = ReservationSummaryFragment.class.getCanonicalName();

    /**
     * Ids of the ride and its customer, passed to the presenter through init.
     */
    public static class ReservationSummaryFragmentArgs {
        public final int reservationId;
        public final int customerId;

        public ReservationSummaryFragmentArgs(int reservationId, int customerId) {
            this.reservationId = reservationId;
            this.customerId = customerId;
        }
    }

    @Inject
    ReservationSummaryFragmentContract.Presenter presenter;

    /**
     * Null in a fragment the system restored, since getInstance alone sets it.
     */
    private ReservationSummaryFragmentArgs args;
    /**
     * Read once in onCreateView, for the payment row.
     */
    private Reservation reservation;

    private TrTextView timeTv;
    private TrTextView passengersTv;
    private TrTextView luggageTv;
    private RSTextView pickUpRow;
    private RSTextView stop1Row;
    private RSTextView stop2Row;
    private RSTextView dropOffRow;
    private TrTextView driverTv;
    private ImageView driverIv;
    private ImageView mapIv;
    private TrTextView couponTv;
    private TrTextView couponVerificationTv;
    private RSPaymentOptionsView paymentView;
    private RatingBar ratingBar;
    private TrTextView ratingCommentTv;
    private TrTextView carClassTv;
    private ImageView carClassIv;
    private TrButton reorderRideBackBtn;

    /**
     * The fields are set directly, without setArguments, so only this instance carries them.
     */
    public static ReservationSummaryFragment getInstance(ReservationSummaryFragmentArgs args, Reservation reservation) {
        ReservationSummaryFragment fragment = new ReservationSummaryFragment();
        fragment.args = args;
        fragment.reservation = reservation;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach so the presenter exists by onCreateView and
        // onViewCreated.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_summary, container, false);
        timeTv = view.findViewById(R.id.summary_time_tv);
        passengersTv = view.findViewById(R.id.summary_passengers_tv);
        luggageTv = view.findViewById(R.id.summary_luggage_tv);
        pickUpRow = addressRow(view, R.id.summary_pick_up_row, "Pick-up");
        stop1Row = addressRow(view, R.id.summary_stop1_row, "Stop 1");
        stop2Row = addressRow(view, R.id.summary_stop2_row, "Stop 2");
        dropOffRow = addressRow(view, R.id.summary_drop_off_row, "Drop-off");
        driverTv = view.findViewById(R.id.summary_driver_tv);
        driverIv = view.findViewById(R.id.summary_driver_iv);
        mapIv = view.findViewById(R.id.summary_map_iv);
        couponTv = view.findViewById(R.id.summary_coupon_tv);
        couponVerificationTv = view.findViewById(R.id.summary_coupon_verification_tv);
        ratingBar = view.findViewById(R.id.summary_rating_bar);
        ratingCommentTv = view.findViewById(R.id.summary_rating_comment_tv);
        carClassTv = view.findViewById(R.id.summary_car_class_tv);
        carClassIv = view.findViewById(R.id.summary_car_class_iv);

        paymentView = view.findViewById(R.id.summary_payment_view);
        // The amount shows progress until the presenter calls showFareAmount.
        paymentView.showAmountProgress(true);
        paymentView.setPaymentInfo(reservation);
        // The simple listener lets this override only the more-info click, which the presenter
        // answers with the fare details.
        paymentView.setRSPaymentOptionsViewListener(new RSPaymentOptionsView.SimpleRSPaymentOptionsViewListener() {
            @Override
            public void onMoreInfoButtonClicked() {
                presenter.onFareInfoIconClicked();
            }
        });

        TrButton reorderRideBtn = view.findViewById(R.id.summary_reorder_ride_btn);
        reorderRideBtn.setTrText("Reorder Ride");
        // Each reorder button only notifies the presenter; the presenter chooses the dialog or the
        // finish.
        reorderRideBtn.setOnClickListener(v -> presenter.onReorderRideClicked());
        reorderRideBackBtn = view.findViewById(R.id.summary_reorder_ride_back_btn);
        reorderRideBackBtn.setTrText("Ride Back");
        reorderRideBackBtn.setOnClickListener(v -> presenter.onReorderRideBackClicked());
        return view;
    }

    private static RSTextView addressRow(View view, int id, String title) {
        RSTextView row = view.findViewById(id);
        row.setLine1Text(title);
        row.setStopButtonVisible(false);
        return row;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the system restores comes without args; the activity replaces it.
        if (args != null) {
            presenter.init(args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showReservationTime(Date date) {
        // Medium date and short time in the device's default locale.
        timeTv.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
    }

    @Override
    public void showPassengers(int passengers) {
        // The int count fills the %s, so 3 shows "Passengers: 3".
        passengersTv.setFormatTrText("Passengers: %s", passengers);
    }

    @Override
    public void showLuggage(int luggage) {
        luggageTv.setFormatTrText("Luggage: %s", luggage);
    }

    @Override
    public void showPickUpAddress(String address) {
        pickUpRow.setLine2Text(address);
    }

    @Override
    public void showDropOffAddress(String address) {
        dropOffRow.setLine2Text(address);
    }

    @Override
    public void showReorderRideBackButton(boolean show) {
        reorderRideBackBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showStop1(String address) {
        stop1Row.setLine2Text(address);
        // The stop rows are made visible only when the presenter sends a stop.
        stop1Row.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStop2(String address) {
        stop2Row.setLine2Text(address);
        stop2Row.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDriverInfo(Ws_CarInfoExt carInfo) {
        // The driver's display id and the car id, for example "Driver 12, car 7".
        driverTv.setFormatTrText("Driver %s, car %s", carInfo.getDrvrDsplId(), carInfo.getCarId());
        driverTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDriverPicture(Bitmap picture) {
        driverIv.setImageBitmap(picture);
        driverIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStaticMap(Bitmap map) {
        mapIv.setImageBitmap(map);
        mapIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCouponInfo(Ws_Coupon coupon) {
        // The code and the amount with two decimals, for example "SAVE5" and 5.0 give "Coupon
        // SAVE5: -$5.00".
        couponTv.setFormatTrText("Coupon %s: -$%.2f", coupon.getCouponCd(), coupon.getCouponAmt());
        couponTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCouponVerificationInfo(Ws_Coupon coupon) {
        couponVerificationTv.setTrText(coupon.getCouponVerification());
        couponVerificationTv.setVisibility(View.VISIBLE);
    }

    // The payment row shows the account and the payment (name and icon) from the reservation
    // itself, so the four calls below have nothing left to show.

    @Override
    public void showAccountName(String accountName) {
    }

    @Override
    public void showPaymentName(String paymentName) {
    }

    @Override
    public void showCashIcon(boolean show) {
    }

    @Override
    public void showPaymentAccountIcon(String iconFileName) {
    }

    /**
     * The amount comes formatted as "$" and the default locale's number; the payment row formats it
     * again from the number.
     */
    @Override
    public void showFareAmount(String amount) {
        // Progress is turned off first so that it stops on every path below.
        paymentView.showAmountProgress(false);
        // A null amount shows as not available.
        if (amount == null) {
            paymentView.setAmountNA();
            return;
        }
        try {
            // The first character, the "$", is cut off and the rest is parsed in the default
            // locale: "$1,234.50" on a US-locale device gives 1234.5; parse reads from the start
            // and ignores text after the number.
            paymentView.setAmount(NumberFormat.getInstance().parse(amount.substring(1)).doubleValue());
        } catch (ParseException e) {
            // Text that does not start with a number shows as not available.
            paymentView.setAmountNA();
        }
    }

    @Override
    public void showFareDetailsButton(boolean show) {
        paymentView.setExplIconBtnVisible(show);
    }

    /**
     * The rating dialog; Back closes it unrated.
     */
    @Override
    public void showRateRideView(Reservation reservation) {
        // The presenter's onRideRateSelected receives the rating chosen in the dialog.
        new SetRideRatingDlg(requireContext()).show(reservation, true, false, presenter::onRideRateSelected);
    }

    @Override
    public void showReservationRating(Reservation reservation) {
        ratingBar.setRating(reservation.getRating());
        ratingBar.setVisibility(View.VISIBLE);
        ratingCommentTv.setText(reservation.getRatingComment());
        ratingCommentTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSelectedCarClass(Ws_CarClass carClass) {
        carClassTv.setTrText(carClass.getCarClassDesc());
        if (carClass.getIcon() != null) {
            // Without an icon, the image view keeps whatever it showed before.
            carClassIv.setImageBitmap(IconUtils.loadIcon(requireContext(), carClass.getIcon().getName()));
        }
    }

    /**
     * Base fare, extras, coupon, the tip of a rated ride, and the total.
     */
    @Override
    public void showFareDescription(Ws_Fare fare, boolean isRated) {
        // For a base of 20, no extras, a coupon of 5, an unrated ride and a total of 15, this
        // gives "Base fare: $20.00", "Coupon: -$5.00" and "Total: $15.00" on three lines.
        StringBuilder text = new StringBuilder(String.format(Locale.getDefault(), "Base fare: $%.2f", fare.getBaseFare()));
        // Any nonzero extras amount is listed, negative ones included; the coupon only when it is
        // above 0.
        if (fare.getMiscAmount() != 0) {
            text.append(String.format(Locale.getDefault(), "\nExtras: $%.2f", fare.getMiscAmount()));
        }
        if (fare.getCouponAmount() > 0) {
            text.append(String.format(Locale.getDefault(), "\nCoupon: -$%.2f", fare.getCouponAmount()));
        }
        // The tip is listed only for a rated ride.
        if (isRated) {
            text.append(String.format(Locale.getDefault(), "\nTip: $%.2f", fare.getGratuity()));
        }
        text.append(String.format(Locale.getDefault(), "\nTotal: $%.2f", fare.getTotal()));
        new MessageDialog(requireContext()).show("Fare Details", text.toString());
    }

    @Override
    public void startReorderRideProcess(int jobId) {
        // The host gets the job id with the REORDER_RIDE flag set.
        finishWithReorder(jobId, "REORDER_RIDE");
    }

    /**
     * Asks whether the ride back starts at the airport the ride went to.
     */
    @Override
    public void showDialogForReorderRideBackIfPickUpAddressIsAirport(final Reservation reservation) {
        // The dialog names the ride's drop-off address, where the ride back starts.
        new QuestionYesNoDlg(requireContext()).show("Ride Back", "Your ride back starts at the airport: "
                + reservation.getDOAddress().getAddress() + ". Order it?", new QuestionYesNoDlg.Callback() {
            @Override
            public void onYes() {
                // Only Yes reorders; the ride back starts at the ride's drop-off address.
                presenter.reorderRideWithAddress(reservation.getDOAddress());
            }
        });
    }

    @Override
    public void startReorderRideBackProcess(int jobId) {
        // The host gets the job id with the REORDER_RIDE_BACK flag set.
        finishWithReorder(jobId, "REORDER_RIDE_BACK");
    }

    /**
     * The result carries the job id under "JOB_ID" and the given flag set to true.
     */
    private void finishWithReorder(int jobId, String reorderFlag) {
        Intent data = new Intent();
        data.putExtra("JOB_ID", jobId);
        data.putExtra(reorderFlag, true);
        // The result is set before finish so that it is delivered to the caller with RESULT_OK.
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }

    @Override
    public void showError(String message) {
        // A failed request's message shows as a long error toast.
        ToastUtils.showError(requireContext(), message, Toast.LENGTH_LONG);
    }
}
