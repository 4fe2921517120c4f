/*
 * Tests the booking panel of ReservationActivity's map fragment under Robolectric, with a fake map
 * and a server that prices car classes and checks codes. showPanel fetches init parameters through
 * WsCall before building the activity. It leaves each test with the panel, its reservation and a
 * callback that records address searches and action-button clicks in `calls`. rows() forces a
 * layout of the car-class list so that price() and clicks can reach its children. Prices, misc
 * charges and promo codes load asynchronously, so tests wait on the shown values with waitUntil.
 * The main looper is idled wherever a dialog or view posts work, and the payment screen is driven
 * by hand through its started intent.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import static com.sellarel.jlimomapprototype.view.addressbar.AddressItemView.AddressItemType.DROP_OFF_ADDRESS_ITEM;
import static com.sellarel.jlimomapprototype.view.addressbar.AddressItemView.AddressItemType.PICK_UP_ADDRESS_ITEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.FOPActivity2;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.CarClassInfoDlg;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.jlimomapprototype.view.LSReservationActionButton;
import com.sellarel.jlimomapprototype.view.MainActionButtonContainer;
import com.sellarel.jlimomapprototype.view.SettingView;
import com.sellarel.jlimomapprototype.view.addressbar.AddressItemView;
import com.sellarel.jlimomapprototype.view.mainscreen.mapview.MobileMapView3;
import com.sellarel.jlimomapprototype.view.movingpanelviews.BookingPanelView;
import com.sellarel.jlimomapprototype.view.movingpanelviews.MiscChargeOptionsMovingPanelView;
import com.sellarel.jlimomapprototype.view.movingpanelviews.PaymentOptionsMovingPanelView;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.profile.Ws_Profile;
import com.wefika.horizontalpicker.HorizontalPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The booking panel as the main screen's map fragment shows it, against the server replacement:
 * addresses with the building check, car classes with the trip's price, misc charges chosen on
 * their screen, promo code, the payment and price row and the action button.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingPanelTest extends AppTestSupport {
    /**
     * Records callbacks in order, as "TYPE text" for address searches (for example
     * "PICK_UP_ADDRESS_ITEM Main") and as the enum name for button clicks (for example
     * "REQUEST_CAR").
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<ReservationActivity> controller;
    private ReservationMapFragment fragment;
    private BookingPanelView panel;
    private Reservation reservation;

    /** An address on Main St; the drop-off 0.1 degree north of the pick-up is 11.12 km away. */
    static Ws_Address address(String building, double lat) {
        // The building is spliced into the JSON unquoted-escaped, so it must contain no quote
        // characters. It serves both as the start of the address text and as the building field,
        // and only the latitude varies while longitude stays -74.0.
        return GsonUtils.fromJson("{\"address\":\"" + building + " Main St, Springfield\",\"building\":\"" + building + "\",\"street\":\"Main St\",\"city\":\"Springfield\",\"lat\":" + lat + ",\"lon\":-74.0}", Ws_Address.class);
    }

    @Before
    public void showPanel() {
        // The device id and customer 101 are stored before the activity exists, so its requests
        // are made as that customer.
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), new Ws_Profile(101));
        List<Ws_InitParam> initParam = new ArrayList<>();
        WsCall.call("InitParam", WsCall.params(), Ws_InitParam.class, WsCall.callback(initParam::add, message -> { }));
        waitUntil(() -> !initParam.isEmpty());
        // The first InitParam the server returned is stored before setup(), so the activity starts
        // with it.
        AppState.setInitParameters(context(), initParam.get(0));
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(ReservationActivity.class, new Intent(context(), ReservationActivity.class)).setup();
        // Runs the work posted during setup, including fragment transactions, so the lookup by tag
        // finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ReservationMapFragment) controller.get().getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG);
        ((MobileMapView3) fragment.requireView().findViewById(R.id.reservation_map_view)).onMapReady(new FakeMap().map);
        panel = fragment.requireView().findViewById(R.id.reservation_booking_panel);
        reservation = panel.getReservation();
        // The callback is set after setup, so calls holds only what the tests themselves trigger.
        panel.setBookingPanelCallback(new BookingPanelView.BookingPanelCallback() {
            @Override
            public void onAddressSearch(AddressItemView.AddressItemType type, String text) {
                calls.add(type + " " + text);
            }

            @Override
            public void onActionButtonClicked(Reservation reservation, LSReservationActionButton.ActionButtonType type) {
                calls.add(type.name());
            }
        });
        // The server lists two car classes, Sedan and SUV, and the rows load asynchronously.
        waitUntil(() -> rows().getChildCount() == 2);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private RecyclerView rows() {
        RecyclerView rows = panel.findViewById(R.id.booking_car_classes);
        // The recycler gets no child views without a measure and layout pass, so it is laid out at
        // 1080 wide and up to 4000 high on each call.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    /** The price shown in a car class's row, null when hidden. */
    private Double price(int row) {
        TextView price = rows().getChildAt(row).findViewById(R.id.li_carprice_textview);
        // substring(1) drops the currency sign, so "$27.24" becomes 27.24; a row still hidden
        // before the trip is priced gives null.
        return price.getVisibility() == View.VISIBLE ? Double.parseDouble(price.getText().toString().substring(1)) : null;
    }

    private TextView button() {
        return panel.findViewById(R.id.main_action_button);
    }

    private AddressItemView item(AddressItemView.AddressItemType type) {
        return panel.getAddressBar().getItem(type);
    }

    /** The addresses the address-search screen hands back, one for each row. */
    private void setTrip() {
        // The first push fills the pick-up and the second the drop-off, so the order matters.
        fragment.pushAddressFromAutocompleteView(address("215", 40.0));
        fragment.pushAddressFromAutocompleteView(address("9", 40.1));
        waitUntil(() -> price(0) != null);
    }

    @Test
    public void newRidePricesEachCarClassAndTheButtonFollowsTheState() {
        // The button text follows the reservation's state: Set Pick-up, Set Drop-off, then Request
        // Car once both ends are set.
        assertEquals("Set Pick-up", button().getText().toString());
        fragment.pushAddressFromAutocompleteView(address("215", 40.0));
        assertEquals("From: ", ((TextView) item(PICK_UP_ADDRESS_ITEM).getChildAt(0)).getText().toString());
        assertEquals("215 Main St, Springfield", ((TextView) item(PICK_UP_ADDRESS_ITEM).getChildAt(2)).getText().toString());
        assertEquals("Set Drop-off", button().getText().toString());
        assertNull(price(0));
        fragment.pushAddressFromAutocompleteView(address("9", 40.1));
        waitUntil(() -> price(0) != null);
        // For the 11.12 km trip the Sedan costs 27.24 and the SUV 43.36.
        assertEquals(27.24, price(0), 0.001);
        assertEquals(43.36, price(1), 0.001);
        assertEquals("Sedan", ((TextView) rows().getChildAt(0).findViewById(R.id.li_carclass_name_textview)).getText().toString());
        assertEquals(4, ((ViewGroup) rows().getChildAt(0).findViewById(R.id.li_carclass_options_container_ll)).getChildCount());
        assertEquals("Request Car", button().getText().toString());
        assertTrue(button().isEnabled());
        assertEquals(LSReservationActionButton.ActionButtonType.REQUEST_CAR, ((MainActionButtonContainer) panel.findViewById(R.id.booking_action_buttons)).getActionButtonType());
        button().performClick();
        // Status changes made through setReservation only relabel the button, so calls still holds
        // the single REQUEST_CAR asserted at the end.
        reservation.getJobObj().setStatus("CAR_ASSIGNED");
        fragment.setReservation(reservation);
        assertEquals("Cancel Ride", button().getText().toString());
        reservation.getJobObj().setStatus("DROPPED_OFF");
        fragment.setReservation(reservation);
        assertEquals("New Ride", button().getText().toString());
        assertEquals(Arrays.asList("REQUEST_CAR"), calls);
    }

    @Test
    public void buildingRangeIsPickedOnTheWheelBeforeTheAddressShows() {
        // A building range opens a wheel dialog before the address is shown, and the idle lays out
        // its wheel.
        fragment.pushAddressFromAutocompleteView(address("210-214", 40.0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) dialog.findViewById(R.id.ac_wheel_addr)).getChildAt(2).performClick();
        dialog.findViewById(R.id.ac_dlg_ok_btn).performClick();
        // As the assertions show, the third child on the wheel gives 212, which replaces the range
        // in both the text and the reservation.
        assertEquals("212 Main St, Springfield", ((TextView) item(PICK_UP_ADDRESS_ITEM).getChildAt(2)).getText().toString());
        assertEquals("212", reservation.getPUAddress().getBuilding());
    }

    @Test
    public void rowsEditShowHideAndDeleteTheDropOff() {
        assertEquals(View.GONE, item(DROP_OFF_ADDRESS_ITEM).getVisibility());
        setTrip();
        // Lets the drop-off row's show animation run for 300 ms, after which its height is above
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, item(DROP_OFF_ADDRESS_ITEM).getVisibility());
        assertTrue(item(DROP_OFF_ADDRESS_ITEM).getLayoutParams().height > 0);

        // Clicking the row swaps its text for a focused edit field, and typing reaches
        // onAddressSearch with the row type and the text.
        item(PICK_UP_ADDRESS_ITEM).performClick();
        EditText field = item(PICK_UP_ADDRESS_ITEM).getTextEditView();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(field.hasFocus());
        field.setText("Main");
        waitUntil(() -> calls.contains("PICK_UP_ADDRESS_ITEM Main"));

        assertEquals("DELETE_ICON", String.valueOf(item(DROP_OFF_ADDRESS_ITEM).getRightIconType()));
        // Child 3 is the right icon, which is a delete icon while a drop-off is set.
        item(DROP_OFF_ADDRESS_ITEM).getChildAt(3).performClick();
        assertNull(reservation.getDOAddress());
        assertEquals("NO_ICON", String.valueOf(item(DROP_OFF_ADDRESS_ITEM).getRightIconType()));
        assertEquals("Set Drop-off", button().getText().toString());
        // a row inflated from a layout has no type and no prefix
        assertEquals("", ((TextView) new AddressItemView(controller.get(), Robolectric.buildAttributeSet().build()).getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingTheChosenCarClassShowsItsDetails() {
        // A tap on a row that is not chosen only selects it, so no dialog shows yet.
        rows().getChildAt(1).findViewById(R.id.li_carclass_container).performClick();
        assertEquals("SUV", reservation.getCarClass().getCarClass().getCarClassId());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the chosen row opens its details dialog.
        rows().getChildAt(1).findViewById(R.id.li_carclass_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUV", ((TextView) dialog.findViewById(R.id.cci_dlg_title)).getText().toString());
        assertEquals("A large SUV for up to 6 passengers and their bags.", ((TextView) dialog.findViewById(R.id.cci_dlg_carclass_details_tv)).getText().toString());
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.cci_dlg_carclass_options_container_ll)).getChildCount());
        // one dialog shown twice lists the class's charges once
        CarClassInfoDlg info = new CarClassInfoDlg(controller.get());
        for (int i = 0; i < 2; i++) {
            info.show(reservation.getCarClass().getCarClass());
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(2, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.cci_dlg_carclass_options_container_ll)).getChildCount());
    }

    @Test
    public void miscChargesChosenOnTheirScreenShowInTheirRowAndRaiseThePrice() {
        setTrip();
        // Opens the misc-charge screen; tapping its first option opens a quantity picker, and
        // accept applies the choice.
        panel.findViewById(R.id.booking_misc_charges).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) controller.get().findViewById(R.id.misc_charge_options_list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((HorizontalPicker) quantity.findViewById(R.id.mc_dlg_picker)).setSelectedItem(2);
        quantity.findViewById(R.id.mc_dlg_yes_btn).performClick();
        controller.get().findViewById(R.id.misc_charge_options_accept).performClick();
        // The wait is for the Sedan price to rise above its base of 27.24.
        waitUntil(() -> price(0) > 28);
        // in cents, as the service prices them
        assertEquals(47.24, price(0), 0);
        // Both classes rise by the same 20.00, from 27.24 and 43.36, so the charge is added on top
        // of each class's price.
        assertEquals(63.36, price(1), 0);
        ViewGroup icons = panel.findViewById(R.id.rs_misc_charge_settingview_layout);
        assertEquals(1, icons.getChildCount());
        // The icon's second child shows the chosen quantity, 2.
        assertEquals("2", ((TextView) ((SettingView) icons.getChildAt(0)).getChildAt(1)).getText().toString());
        // a chosen charge the class does not list gets the default icon, and the one after it its own
        List<Ws_MiscCharge> chosen = new ArrayList<>(panel.getReservation().getSelectedMiscChargeList());
        // A charge with code XX, which the class does not list, is put first to check how its icon
        // and the next one are drawn.
        chosen.add(0, GsonUtils.fromJson("{\"code\":\"XX\"}", Ws_MiscCharge.class));
        panel.getReservation().setSelectedMiscChargeList(chosen);
        ((MiscChargeOptionsMovingPanelView) panel.findViewById(R.id.booking_misc_charges)).setReservation(panel.getReservation());
        assertEquals(2, icons.getChildCount());
        assertEquals("2", ((TextView) ((SettingView) icons.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void promoCodeIsCheckedAndTakenOffThePrice() {
        setTrip();
        // An unknown code is refused with a toast and leaves the price unchanged.
        enterPromoCode("NOPE");
        waitUntil(() -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()));
        enterPromoCode("vip10");
        waitUntil(() -> price(0) < 27);
        // The code is accepted in lower case, and 10 comes off 27.24 to give 17.24.
        assertEquals(17.24, price(0), 0.001);
        // The coupon is shown in upper case.
        assertEquals("Coupon: VIP10", ((TextView) panel.findViewById(R.id.promo_code_moving_panel)).getText().toString());
        assertEquals("Verification: VIP-2026", ((TextView) panel.findViewById(R.id.promo_code_verification_moving_panel)).getText().toString());
    }

    private void enterPromoCode(String code) {
        panel.findViewById(R.id.booking_promo_code).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String rowText(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** The payment screen the main screen started, loaded and left with back. */
    private void leavePaymentScreen() {
        // The main screen started the payment screen for a result; the test builds it from that
        // intent and waits until its progress bar is gone.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(FOPActivity2.class.getName(), started.intent.getComponent().getClassName());
        FOPActivity2 payments = Robolectric.buildActivity(FOPActivity2.class, started.intent).setup().get();
        waitUntil(() -> payments.findViewById(R.id.fop_progress_bar).getVisibility() == View.GONE);
        controller.pause();
        // The canceled result is delivered between pause and resume, as it would be when returning
        // to the activity.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
    }

    // the default payment picked on the payment screen, and the chosen class's price
    @Test
    public void paymentRowShowsTheDefaultPaymentAndTheClassPrice() {
        assertEquals(View.VISIBLE, panel.findViewById(R.id.select_payment_wrapper).getVisibility());
        setTrip();
        assertEquals("$27.24", rowText(R.id.prices_text_view_payment_options));
        panel.findViewById(R.id.fop_views_wrapper).performClick();
        leavePaymentScreen();
        // Even after a canceled return, the row shows the default payment that the payment screen
        // loaded.
        assertEquals("VI ****", rowText(R.id.payment_options_text_view_moving_panel_view));
        assertEquals(View.GONE, panel.findViewById(R.id.select_payment_wrapper).getVisibility());
        // Choosing the SUV moves the row's price from 27.24 to 43.36.
        rows().getChildAt(1).findViewById(R.id.li_carclass_container).performClick();
        assertEquals("$43.36", rowText(R.id.prices_text_view_payment_options));
        // onCreditCardSaved starts the payment screen again, and the following call consumes that
        // start.
        controller.get().onCreditCardSaved(null);
        leavePaymentScreen();
    }

    // the price hides while it is asked; then the observers are told, the last one false
    @Test
    public void priceWaitsForItsRequestAndTellsItsObservers() {
        List<Boolean> told = new ArrayList<>();
        PaymentOptionsMovingPanelView row = panel.findViewById(R.id.booking_payment_options);
        // The same list is registered twice, and only the last two values recorded are checked.
        row.registerObserver(told::add);
        row.registerObserver(told::add);
        fragment.pushAddressFromAutocompleteView(address("215", 40.0));
        fragment.pushAddressFromAutocompleteView(address("9", 40.1));
        // Right after the drop-off is pushed, the request is pending, so the spinner shows and the
        // price is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.payment_options_amount_progressbar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.prices_text_view_payment_options).getVisibility());
        waitUntil(() -> price(0) != null);
        assertEquals(View.GONE, row.findViewById(R.id.payment_options_amount_progressbar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.prices_text_view_payment_options).getVisibility());
        assertEquals(Arrays.asList(true, false), told.subList(told.size() - 2, told.size()));
        // a reservation with no car class yet has no price
        row.setPriceToDisplay(new Reservation(new Ws_JobObj()));
        // A reservation with no car class leaves the price text empty.
        assertEquals("", ((TextView) row.findViewById(R.id.prices_text_view_payment_options)).getText().toString());
    }

    // the row's coupon entry takes a promo code; the old price is shown struck through
    @Test
    public void couponEnteredOnThePaymentRowStrikesTheOldPrice() {
        setTrip();
        // The payment row's coupon entry opens the same kind of single-field dialog as the promo
        // row.
        panel.findViewById(R.id.coupon_code_views_wrapper).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("vip10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> price(0) < 27);
        assertEquals("VIP10", rowText(R.id.coupon_code_text_view));
        // getText().toString() drops the strike-through styling, so the new price and the old one
        // read as one string.
        assertEquals("$17.24$27.24", rowText(R.id.prices_text_view_payment_options));
    }
}
