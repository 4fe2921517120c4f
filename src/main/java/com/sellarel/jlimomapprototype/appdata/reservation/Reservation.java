package com.sellarel.jlimomapprototype.appdata.reservation;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_Coupon;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.car.Ws_CarPrice;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.payment.Ws_Payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A customer's ride as the app keeps it: the service's job object, with its status read as a
 * ReservationStatus.
 */
public class Reservation {

    public enum ReservationStatus {
        NEW,
        LOOKING_FOR_A_DRIVER,
        CAR_ASSIGNED,
        ON_LOCATION,
        PICKED_UP,
        DROPPED_OFF,
        CANCELLED,
        FUTURE_SUBMITTED
    }

    /**
     * Told each change of the reservation's status, from the old one to the new one.
     */
    public interface ReservationStatusListener {
        void onStatusChanged(ReservationStatus oldStatus, ReservationStatus newStatus);
    }

    /**
     * What the service fills in once a job is booked; a new or cloned reservation has none of it.
     */
    private static final String[] BOOKED_FIELDS = {"jobId", "status", "reqDatetime", "jobInfo", "fare", "coupon", "rating", "ratingComment"};

    private final Ws_JobObj jobObj;
    /**
     * The prices of the trip per car class id, as the service computed them last.
     */
    private Map<String, Ws_CarPrice> carPriceMap = new HashMap<>();
    private boolean cloned;
    private final List<ReservationStatusListener> statusListeners = new ArrayList<>();
    private Bitmap driverImage;
    private int imageCallCount;

    public Reservation(Ws_JobObj jobObj) {
        this.jobObj = jobObj;
    }

    /**
     * A reservation not booked yet, for the signed-in customer and the app's company; before a
     * profile exists it is charged to the company account kept on the device, if any.
     */
    public static Reservation createNewReservation(Context context) {
        JsonObject job = new JsonObject();
        job.addProperty("custId", AppState.getCurrentProfile(context, false).getCustId());
        job.addProperty("compId", Config.getCompanyId());
        PaymentUtils.AccountHolder account = DeviceUtils.getAccount(context);
        if (AppState.getCurrentProfile(context, false).getCustId() <= 0 && account.isValid()) {
            job.addProperty("accountDisplayId", account.accountId);
        }
        return new Reservation(GsonUtils.fromJson(job.toString(), Ws_JobObj.class));
    }

    /**
     * The same ride booked anew: addresses, passengers, car class and payment kept.
     */
    public Reservation cloneReservation(Context context) {
        JsonObject job = GsonUtils.fromJson(GsonUtils.toGsonString(jobObj), JsonObject.class);
        for (String field : BOOKED_FIELDS) {
            job.remove(field);
        }
        return new Reservation(GsonUtils.fromJson(job.toString(), Ws_JobObj.class));
    }

    /**
     * The ride back: as cloneReservation, with the addresses in reverse order, from the last one
     * that has a place (an as-directed drop-off has none).
     */
    public Reservation cloneReservationBack(Context context) {
        Reservation back = cloneReservation(context);
        if (back.jobObj.getAddrList() != null) {
            back.jobObj.getAddrList().removeIf(Ws_Address::isAsDirected);
            Collections.reverse(back.jobObj.getAddrList());
        }
        return back;
    }

    public void setCloned(boolean cloned) {
        this.cloned = cloned;
    }

    public void setAccountDispId(String accountDispId) {
        jobObj.setAccountDisplayId(accountDispId);
    }

    /**
     * Pays with the customer's default form of payment, if one is stored.
     */
    public void setDefaultPayment(Context context) {
        PaymentObj paymentObj = new DbProvider(context).getDefaultPayment(getCustId());
        if (paymentObj == null) {
            return;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("type", paymentObj.getPaymentType());
        payment.addProperty("details", paymentObj.getDisplayStr());
        jobObj.setPayment(GsonUtils.fromJson(payment.toString(), Ws_Payment.class));
        setAccountDispId(PaymentUtils.isAccount(paymentObj.getPaymentType()) ? paymentObj.getDisplayStr() : null);
    }

    public Ws_JobObj getJobObj() {
        return jobObj;
    }

    public int getJobId() {
        return jobObj.getJobId();
    }

    public int getCustId() {
        return jobObj.getCustId();
    }

    public Date getReqDatetime() {
        return jobObj.getReqDatetime();
    }

    /**
     * NEW when the job carries no status.
     */
    public ReservationStatus getStatus() {
        return jobObj.getStatus() == null ? ReservationStatus.NEW : ReservationStatus.valueOf(jobObj.getStatus());
    }

    /**
     * Sets the status by name (as the dispatch sends it) and tells the listeners when it changed.
     */
    public void setStatus(String status) {
        ReservationStatus oldStatus = getStatus();
        jobObj.setStatus(status);
        if (oldStatus != getStatus()) {
            for (ReservationStatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onStatusChanged(oldStatus, getStatus());
            }
        }
    }

    public void addReservationStatusListener(ReservationStatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * The driver's picture fetched for this ride; kept in memory only.
     */
    public Bitmap getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(Bitmap driverImage) {
        this.driverImage = driverImage;
    }

    /**
     * How many times the driver's picture was asked for.
     */
    public int getImageCallCount() {
        return imageCallCount;
    }

    public void setImageCallCount(int imageCallCount) {
        this.imageCallCount = imageCallCount;
    }

    public Ws_JobInfo getJobInfo() {
        return jobObj.getJobInfo();
    }

    public int getPassengers() {
        return jobObj.getPassengers();
    }

    public int getLuggage() {
        return jobObj.getLuggage();
    }

    /**
     * The pick-up, the stops and the drop-off, in that order; empty when the job has none.
     */
    public List<Ws_Address> getAddrList() {
        return jobObj.getAddrList() == null ? new ArrayList<>() : jobObj.getAddrList();
    }

    public Ws_Address getPUAddress() {
        return getAddrList().isEmpty() ? null : getAddrList().get(0);
    }

    /**
     * The last address, when there are two or more.
     */
    public Ws_Address getDOAddress() {
        return getAddrList().size() < 2 ? null : getAddrList().get(getAddrList().size() - 1);
    }

    /**
     * Replaces the drop-off (there must be one).
     */
    public void setDOAddress(Ws_Address address) {
        getAddrList().set(getAddrList().size() - 1, address);
    }

    public CarClassObj getCarClass() {
        return jobObj.getCarClass() == null ? null : new CarClassObj(jobObj.getCarClass());
    }

    public void setCarClass(CarClassObj carClass) {
        jobObj.setCarClass(carClass.getCarClass());
    }

    public String getAccountDisplayId() {
        return jobObj.getAccountDisplayId();
    }

    public Ws_Payment getPayment() {
        return jobObj.getPayment();
    }

    public boolean isFOPCompanyAcct() {
        return getPayment() != null && PaymentUtils.isAccount(getPayment().getType());
    }

    public boolean isFOPCreditCard() {
        return getPayment() != null && PaymentUtils.isCreditCard(getPayment().getType());
    }

    public boolean isFOPGooglePay() {
        return getPayment() != null && PaymentUtils.isGooglePay(getPayment().getType());
    }

    public Ws_Fare getFare() {
        return jobObj.getFare();
    }

    public Ws_Coupon getCoupon() {
        return jobObj.getCoupon();
    }

    public boolean isRated() {
        return jobObj.getRating() > 0;
    }

    public int getRating() {
        return jobObj.getRating();
    }

    public String getRatingComment() {
        return jobObj.getRatingComment();
    }

    /**
     * Sets the address at index (0 the pick-up, the last the drop-off); a drop-off without a
     * pick-up keeps an empty place for it.
     */
    public void setAddress(int index, Ws_Address address) {
        List<Ws_Address> addrList = new ArrayList<>(getAddrList());
        while (addrList.size() <= index) {
            addrList.add(null);
        }
        addrList.set(index, address);
        jobObj.setAddrList(addrList);
    }

    public Map<String, Ws_CarPrice> getCarPriceMap() {
        return carPriceMap;
    }

    public void setCarPriceMap(Map<String, Ws_CarPrice> carPriceMap) {
        this.carPriceMap = carPriceMap;
    }

    public Ws_CarPrice getPrice(String carClassId) {
        return carPriceMap.get(carClassId);
    }

    public void setCoupon(Ws_Coupon coupon) {
        jobObj.setCoupon(coupon);
    }

    /**
     * The misc charges chosen for the ride; empty when none is.
     */
    public List<Ws_MiscCharge> getSelectedMiscChargeList() {
        return jobObj.getMiscChargeList() == null ? new ArrayList<>() : jobObj.getMiscChargeList();
    }

    public void setSelectedMiscChargeList(List<Ws_MiscCharge> selected) {
        jobObj.setMiscChargeList(selected);
    }

    /**
     * The accessibility misc charges chosen for the ride; empty when none is.
     */
    public List<Ws_MiscCharge> getSelectedAccessMiscChargeList() {
        return jobObj.getAccessMiscChargeList() == null ? new ArrayList<>() : jobObj.getAccessMiscChargeList();
    }
}
