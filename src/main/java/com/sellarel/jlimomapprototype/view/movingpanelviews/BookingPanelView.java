/*
 * Keeps one Reservation and mirrors it into the child views. The constructor wires each child to a
 * handler, setReservation shows the addresses and loads the car classes, and refresh pushes the
 * reservation into the class list, misc-charge, promo and payment views and rebuilds the main
 * button. Address, misc-charge and coupon edits write into the reservation and then go through
 * fetchPrices, which redraws at once and again when the price request answers; picking another
 * class only redraws. Several handlers read the reservation without a null check, so
 * setReservation has to run before the user can touch the panel.
 */
package com.sellarel.jlimomapprototype.view.movingpanelviews;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.reservation.IReservationActivity;
import com.sellarel.jlimomapprototype.adapter.CarClassRecyclerAdapter;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.CarClassInfoDlg;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.jlimomapprototype.utils.reservation.BookingUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;
import com.sellarel.jlimomapprototype.view.LSReservationActionButton.ActionButtonType;
import com.sellarel.jlimomapprototype.view.MainActionButtonContainer;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.addressbar.AddressBarView;
import com.sellarel.jlimomapprototype.view.addressbar.AddressItemView.AddressItemType;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.car.Ws_FareItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The booking panel over the map: the address bar, the company's car classes with the trip's
 * price in each, the chosen misc charges, the promo code, the payment with the chosen class's
 * price, and the main action button, whose action follows the reservation's state. The prices are asked again whenever the trip, its misc charges
 * or its coupon change. Tapping the chosen car class again shows its details.
 */
public class BookingPanelView extends LinearLayout implements AddressBarView.AddressBarCallback {

    /**
     * Lets the host act on what the panel does not handle itself: address text searches, and
     * main-button taps other than SET_PICK_UP and SET_DROP_OFF.
     */
    public interface BookingPanelCallback {
        void onAddressSearch(AddressItemType type, String text);

        void onActionButtonClicked(Reservation reservation, ActionButtonType type);
    }

    private final AddressBarView addressBar;
    private final CarClassRecyclerAdapter carClassAdapter = new CarClassRecyclerAdapter();
    private final MiscChargeOptionsMovingPanelView miscChargeView;
    private final PromoCodeMovingPanelView promoCodeView;
    private final PaymentOptionsMovingPanelView paymentView;
    private final MainActionButtonContainer actionButtons;
    /**
     * Null until setReservation; the panel edits this same object in place and hands it to the
     * callback and to the reservation activity.
     */
    private Reservation reservation;
    /**
     * Empty until the car-class request answers; then replaced as a whole by the returned list,
     * never merged.
     */
    private List<CarClassObj> carClasses = new ArrayList<>();
    private BookingPanelCallback callback;

    public BookingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.booking_panel_view, this);
        addressBar = findViewById(R.id.booking_address_bar);
        addressBar.setAddressBarCallback(this);
        RecyclerView carClassList = findViewById(R.id.booking_car_classes);
        carClassList.setLayoutManager(new LinearLayoutManager(context));
        carClassList.setAdapter(carClassAdapter);
        // Each tap on a row comes back to onCarClassSelected with that row's class.
        carClassAdapter.setCarClassSelectionConsumer(this::onCarClassSelected);
        miscChargeView = findViewById(R.id.booking_misc_charges);
        miscChargeView.setOnClickListener(v -> {
            // Nothing opens before a car class is chosen, or when the panel sits in an activity
            // that is not an IReservationActivity.
            if (getContext() instanceof IReservationActivity && reservation.getCarClass() != null) {
                ((IReservationActivity) getContext()).openMiscCharge(reservation, false);
            }
        });
        promoCodeView = findViewById(R.id.booking_promo_code);
        promoCodeView.setOnClickListener(v -> openPromoCodeDialog());
        paymentView = findViewById(R.id.booking_payment_options);
        // The payment row shows the coupon only when the promo view says so; this is read once
        // here, not on each refresh.
        paymentView.setShowCouponCode(promoCodeView.isShowCouponCodeOnPaymentView());
        paymentView.setPaymentFareDialogListener(new PaymentOptionsMovingPanelView.PaymentMovingViewInterface() {
            @Override
            public void onPaymentOptionsSelected() {
                openPaymentChoice();
            }

            @Override
            public void onShowPricingPolicy() {
            }

            @Override
            public void openCouponDialog() {
                openPromoCodeDialog();
            }

            @Override
            public void openFareDescDialog(List<Ws_FareItem> fareItems, Ws_Fare fare) {
                StringBuilder text = new StringBuilder();
                if (fareItems != null) {
                    for (Ws_FareItem item : fareItems) {
                        // The sign goes before the dollar sign and the amount is printed as its
                        // absolute value, so an item of -5.5 reads "Discount: -$5.50" and one of
                        // 12.5 reads "Toll: $12.50".
                        text.append(String.format(Locale.getDefault(), "%s: %s$%.2f\n", item.getName(), item.getAmount() < 0 ? "-" : "", Math.abs(item.getAmount())));
                    }
                }
                // The conditions text, when present, follows the item lines; trim then drops the
                // trailing newline of the last item line when there is none.
                if (fare.getSubjectToConditions() != null) {
                    text.append(fare.getSubjectToConditions());
                }
                // The fare must not be null here, as its conditions are read above even when
                // fareItems is null.
                new MessageDialog(getContext()).show("Fare Details", text.toString().trim());
            }
        });
        actionButtons = findViewById(R.id.booking_action_buttons);
    }

    public void setBookingPanelCallback(BookingPanelCallback callback) {
        this.callback = callback;
    }

    public AddressBarView getAddressBar() {
        return addressBar;
    }

    public Reservation getReservation() {
        return reservation;
    }

    /**
     * The payment screen, where the customer picks the default payment.
     */
    public void openPaymentChoice() {
        // Outside an IReservationActivity the tap does nothing.
        if (getContext() instanceof IReservationActivity) {
            ((IReservationActivity) getContext()).openPaymentActivity(null, false, false, null);
        }
    }

    /**
     * Shows the reservation's payment again, as the payment screen may have changed it.
     */
    public void showPayment() {
        if (reservation != null) {
            paymentView.setPaymentInfo(reservation);
        }
    }

    /**
     * Shows the reservation and loads the company's car classes; a new reservation gets the first
     * class.
     */
    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
        // The addresses show right away; the class list and its prices follow once the request
        // below answers.
        addressBar.showAddress(AddressItemType.PICK_UP_ADDRESS_ITEM, reservation.getPUAddress());
        addressBar.showAddress(AddressItemType.DROP_OFF_ADDRESS_ITEM, reservation.getDOAddress());
        // The success handler reads this.reservation when the answer arrives, so it applies to
        // whichever reservation the panel holds then; on failure a long toast shows the message
        // and the list stays as it was.
        BookingUtils.loadCarClasses(getContext(), ReservationUtils.getCompId(getContext(), reservation), WsCall.callback(list -> {
            carClasses = list;
            // A class already on the reservation is kept; an empty list leaves it null, which
            // keeps the main button away from REQUEST_CAR.
            if (this.reservation.getCarClass() == null && !list.isEmpty()) {
                this.reservation.setCarClass(list.get(0));
            }
            refresh();
        }, this::showError));
    }

    /**
     * The misc charges chosen on the misc-charge screen.
     */
    public void setMiscChargesSelected(List<Ws_MiscCharge> selected) {
        reservation.setSelectedMiscChargeList(selected);
        fetchPrices();
    }

    @Override
    public void onAddressSearch(AddressItemType type, String text) {
        if (callback != null) {
            callback.onAddressSearch(type, text);
        }
    }

    @Override
    public void onAddressChanged(AddressItemType type, Ws_Address address) {
        // Pick-up is slot 0; drop-off takes the last slot of the address list but at least 1, so a
        // list of just the pick-up (size 1) gives 1 and a list with one stop (size 3) gives 2.
        reservation.setAddress(type == AddressItemType.PICK_UP_ADDRESS_ITEM ? 0 : Math.max(1, reservation.getAddrList().size() - 1), address);
        fetchPrices();
    }

    private void onCarClassSelected(CarClassObj carClass) {
        if (carClass.equals(reservation.getCarClass())) {
            new CarClassInfoDlg(getContext()).show(carClass.getCarClass());
        } else {
            // Switching class asks no new prices; refresh shows whatever the reservation's price
            // map already holds for the new class.
            reservation.setCarClass(carClass);
            refresh();
        }
    }

    private void openPromoCodeDialog() {
        TrEditText codeField = new TrEditText(getContext());
        codeField.setTrHint("Promo code");
        new AlertDialog.Builder(getContext()).setTitle("Promo code").setView(codeField)
                .setPositiveButton("Ok", (dialog, which) -> BookingUtils.checkCoupon(getContext(), codeField.getText().toString(), WsCall.callback(coupon -> {
                    reservation.setCoupon(coupon);
                    fetchPrices();
                }, this::showError)))
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Asks the prices once the trip has a pick-up and a drop-off.
     */
    private void fetchPrices() {
        // Redraws before the request so the edit shows at once, even when no request follows.
        refresh();
        // Without both ends no request is made; while the reservation is NEW the main button then
        // still asks for the missing address.
        if (reservation.getPUAddress() != null && reservation.getDOAddress() != null) {
            paymentView.showProgressBar();
            // The success handler ignores its argument and redraws from the reservation, so it
            // shows the prices the reservation holds by then.
            BookingUtils.fetchCarPrices(getContext(), reservation, WsCall.callback(prices -> {
                paymentView.hideProgressBar();
                refresh();
            }, message -> {
                paymentView.hideProgressBar();
                showError(message);
            }));
        }
    }

    private void showError(String message) {
        ToastUtils.showError(getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Rebuilds every child from the reservation alone, so it can run after any change and in any
     * order with the other handlers.
     */
    private void refresh() {
        carClassAdapter.setData(carClasses);
        carClassAdapter.setShowCarPrice(true);
        carClassAdapter.setPriceMap(reservation.getCarPriceMap());
        carClassAdapter.setSelectedDataObj(reservation.getCarClass());
        // A full rebind, as the list, its prices and the selection may all have changed at once.
        carClassAdapter.notifyDataSetChanged();
        miscChargeView.setReservation(reservation);
        promoCodeView.refreshPromoCodeCouponView(reservation.getCoupon());
        paymentView.setPaymentInfo(reservation);
        paymentView.refreshPromoCodeCouponView(reservation.getCoupon());
        // Without a class the payment row's price is left as it was.
        if (reservation.getCarClass() != null) {
            paymentView.setPriceToDisplay(reservation);
        }
        ActionButtonType type = getActionButtonType();
        // The click handler keeps the type worked out in this refresh; the next refresh adds a
        // button with the type current then.
        actionButtons.addNewMainButton(type, v -> {
            if (type == ActionButtonType.SET_PICK_UP || type == ActionButtonType.SET_DROP_OFF) {
                // Setting an address stays inside the panel: the matching address item is put into
                // edit mode instead of reaching the callback.
                addressBar.setEditing(addressBar.getItem(type == ActionButtonType.SET_PICK_UP ? AddressItemType.PICK_UP_ADDRESS_ITEM : AddressItemType.DROP_OFF_ADDRESS_ITEM));
            } else if (callback != null) {
                callback.onActionButtonClicked(reservation, type);
            }
        }, false);
        // The button is disabled only for REQUEST_CAR while the chosen class has no price;
        // REQUEST_CAR is chosen only with a class set, so the class id lookup has a class to read.
        actionButtons.setMainButtonEnable(type != ActionButtonType.REQUEST_CAR || reservation.getPrice(reservation.getCarClass().getCarClass().getCarClassId()) != null);
    }

    /**
     * The main button's action by the reservation's state: set the addresses, request the car, cancel
     * the ride while it is served, or start a new one after it.
     */
    private ActionButtonType getActionButtonType() {
        switch (reservation.getStatus()) {
            case NEW:
                if (reservation.getPUAddress() == null) {
                    return ActionButtonType.SET_PICK_UP;
                }
                // With a pick-up, both a drop-off and a class are needed to request; for example
                // both addresses set while the classes are still loading still give SET_DROP_OFF.
                return reservation.getDOAddress() == null || reservation.getCarClass() == null ? ActionButtonType.SET_DROP_OFF : ActionButtonType.REQUEST_CAR;
            case DROPPED_OFF:
            case CANCELLED:
                return ActionButtonType.NEW_RIDE;
            // Every status other than NEW, DROPPED_OFF and CANCELLED is treated as a ride in
            // progress.
            default:
                return ActionButtonType.CANCEL_RIDE;
        }
    }
}
