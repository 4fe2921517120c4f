/*
 * Describes everything the main screen offers to its fragments. This includes the progress and
 * blocking overlay from IProgressActivity2, the toolbar from ICustomReservationActivity, the
 * current reservation, navigation to other screens (job list, summary, payment, profile), and
 * actions on the ride.
 */
package com.sellarel.jlimomapprototype.activity.reservation;

import android.graphics.Bitmap;
import android.view.Menu;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.fragment.payrixgateway.model.CCAmtVerify;
import com.sellarel.jlimomapprototype.fragment.payrixgateway.model.PayricAdditionalSecurityObj;
import com.sellarel.jlimomapprototype.fragment.reservation.ReservationMapFragment;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

/**
 * The main screen as its fragments reach it (ReservationActivity.getInstance()).
 */
public interface IReservationActivity extends IProgressActivity2, ICustomReservationActivity {
    Reservation getReservation();

    /**
     * The flag tells whether the reservation came from the job list.
     */
    void setReservation(Reservation reservation, boolean isFromJobList);

    /**
     * The reservation that a fragment being created should use.
     */
    Reservation getReservationToCreateFragment();

    void enableDrawer(boolean enable);

    void showBackButton(boolean show);

    void setUpCallDispatcherButton(Reservation reservation);

    void setToolbarCompanyIcons(Bitmap left, Bitmap center, Bitmap navigation);

    Menu getMenu();

    void openEditProfile();

    void handleNoProfileOnDevice();

    void openJobList();

    void openSummary(Reservation reservation);

    void showJobMap(Reservation reservation);

    void openMiscCharge(Reservation reservation, boolean forSaveDialog);

    void openAutocompleteWebView();

    /**
     * The answer comes back through the callback, not as a return value.
     */
    void openPaymentActivity(String acctName, boolean selectPaymentForAccount, boolean continueRequestingCarAfterFinish, PaymentOptionsCallback_v2 callback);

    void openCreditCardEditorForAccount(Ws_MobileAccount acct, PaymentOptionsCallback_v2 callback, CCAmtVerify ccAmtVerify, PayricAdditionalSecurityObj additionalSecurityObj);

    void showAccountRequirementsPage(String accountDispId, boolean continueAfterSuccess, PaymentOptionsCallback_v2 callback);

    /**
     * Resets the current reservation. The overload that takes a map fragment resets it through
     * that fragment.
     */
    void resetReservation();

    void resetReservation(ReservationMapFragment fragment);

    void reorderRide(Reservation reservation);

    void showMessage(String title, String message);

    void callPhoneNumber(String phoneNumber);

    void sendMessageToDriver();
}
