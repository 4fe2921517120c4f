package com.sellarel.jlimomapprototype.utils;

import android.content.Context;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam;
import com.sellarel.ws.obj.payment.Ws_CreditCard;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in customer's forms of payment: loaded from the service, kept in memory and stored.
 */
public class PaymentUtils {
    private static final Map<Integer, Ws_Payments> cachedPayments = new HashMap<>();

    /**
     * A company account and its password, as the customer entered them.
     */
    public static class AccountHolder {
        public String accountId;
        public String password;

        public AccountHolder() {
        }

        public boolean isValid() {
            return accountId != null && !accountId.isEmpty();
        }
    }

    public interface LoadPaymentsCallback {
        void onSuccess(Map<Integer, Ws_Payments> paymentsList, String serverMessage);

        void onError(String message);
    }

    /**
     * The stored payment a change on the service ended with (null after a delete).
     */
    public interface PaymentCallback {
        void onSuccess(PaymentObj payment);

        void onError(String message);
    }

    public interface AccountInfoCallback {
        void onSuccess(Ws_MobileAccount account);

        void onError(String message);
    }

    static class PaymentsResult extends Ws_Base {
        Map<Integer, Ws_Payments> payments;
        String serverMessage;
        /** The payment the call saved or made default. */
        int paymentId;
    }

    static class AccountResult extends Ws_Base {
        Ws_MobileAccount account;
    }

    public static void loadAndCachePayments(Context context, final LoadPaymentsCallback callback) {
        Ws_GetProfileInfoParam params = new Ws_GetProfileInfoParam(DeviceUtils.getDeviceId(context),
                AppState.getCurrentProfile(context, false).getCustId());
        WsCall.call("Payments", params, PaymentsResult.class, new WsCall.Callback<PaymentsResult>() {
            @Override
            public void onSuccess(PaymentsResult result) {
                synchronized (cachedPayments) {
                    cachedPayments.clear();
                    if (result.payments != null) {
                        cachedPayments.putAll(result.payments);
                    }
                }
                callback.onSuccess(result.payments, result.serverMessage);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Stores the payments the service sent for the signed-in customer; with replaceStored the
     * ones stored before are dropped, otherwise these are added to them.
     */
    public static void processServerMessage(Context context, Map<Integer, Ws_Payments> paymentsList, boolean replaceStored) {
        int custId = AppState.getCurrentProfile(context, false).getCustId();
        DbProvider db = new DbProvider(context);
        Map<Integer, Ws_Payments> payments = new HashMap<>();
        if (!replaceStored) {
            for (Ws_Payments stored : db.getPayments(custId)) {
                payments.put(stored.getPaymentId(), stored);
            }
        }
        payments.putAll(paymentsList);
        db.savePayments(custId, payments.values());
    }

    /**
     * Has the service keep the card for the signed-in customer (in place of the stored card of
     * its paymentId); the customer's payments as the service then holds them are stored.
     */
    public static void saveCreditCard(Context context, Ws_CreditCard card, PaymentCallback callback) {
        changePayments(context, "SaveCreditCard", params("deviceId", DeviceUtils.getDeviceId(context),
                "custId", AppState.getCurrentProfile(context, false).getCustId(), "card", card), callback);
    }

    public static void setDefaultPayment(Context context, PaymentObj payment, PaymentCallback callback) {
        changePayments(context, "SetDefaultPayment", params("deviceId", DeviceUtils.getDeviceId(context),
                "custId", AppState.getCurrentProfile(context, false).getCustId(), "paymentId", payment.getId()), callback);
    }

    public static void deletePayment(Context context, PaymentObj payment, PaymentCallback callback) {
        changePayments(context, "DeletePayment", params("deviceId", DeviceUtils.getDeviceId(context),
                "custId", AppState.getCurrentProfile(context, false).getCustId(), "paymentId", payment.getId()), callback);
    }

    private static void changePayments(final Context context, String method, Object params, final PaymentCallback callback) {
        WsCall.call(method, params, PaymentsResult.class, WsCall.callback(result -> {
            processServerMessage(context, result.payments, true);
            callback.onSuccess(result.paymentId > 0 ? new DbProvider(context).getPaymentObjById(result.paymentId) : null);
        }, callback::onError));
    }

    /**
     * The company account as the service holds it, with what it asks for with each ride.
     */
    public static void getAccountInfo(Context context, String compId, String acctDispId, final AccountInfoCallback callback) {
        WsCall.call("AccountInfo", params("deviceId", DeviceUtils.getDeviceId(context), "compId", compId,
                "acctId", acctDispId), AccountResult.class, WsCall.callback(result -> callback.onSuccess(result.account), callback::onError));
    }

    /**
     * Refreshes the stored account payment with the account as the service now holds it.
     */
    public static void loadAccountInfoFromServer(final Context context, final PaymentObj acctPayment) {
        getAccountInfo(context, acctPayment.getCompId(), acctPayment.getDisplayStr(), new AccountInfoCallback() {
            @Override
            public void onSuccess(Ws_MobileAccount account) {
                new DbProvider(context).updatePaymentJson(AppState.getCurrentProfile(context, false).getCustId(),
                        acctPayment.getId(), GsonUtils.toGsonString(account));
            }

            @Override
            public void onError(String message) {
                Logger.print("PaymentUtils", "Account info not loaded: " + message);
            }
        });
    }

    /**
     * A new reservation is charged to the customer's default charge account, if that is the
     * default; the account's details are then refreshed.
     */
    public static void loadAccountInfoAfterNewReservation(Context context, Reservation reservation) {
        PaymentObj paymentObj = new DbProvider(context).getDefaultPayment(reservation.getCustId());
        if (paymentObj != null && isAccount(paymentObj.getPaymentType())) {
            reservation.setAccountDispId(paymentObj.getDisplayStr());
            loadAccountInfoFromServer(context, paymentObj);
        }
    }

    public static String getAccountTypeDescription(String type) {
        return isAccount(type) ? "Charge Account" : "";
    }

    /**
     * The customer pays by card to the driver.
     */
    public static boolean isCCInCar(String type) {
        return "CC".equals(type);
    }

    /**
     * A charge (company) account.
     */
    public static boolean isAccount(String type) {
        return "CH".equals(type);
    }

    public static boolean isCash(String type) {
        return "CA".equals(type);
    }

    public static boolean isGooglePay(String type) {
        return "GP".equals(type);
    }

    /**
     * A card on file ("VI", "MC"...): any type but cash, card in car ("CC"), Google Pay, a charge
     * account and Manage Payments ("MP").
     */
    public static boolean isCreditCard(String type) {
        return type != null && !type.isEmpty() && !isAccount(type) && !isCash(type) && !isGooglePay(type)
                && !"CC".equals(type) && !"MP".equals(type);
    }
}
