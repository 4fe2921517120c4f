package com.sellarel.jlimomapprototype.utils;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam;
import com.sellarel.ws.obj.payment.Ws_Payments;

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

    static class PaymentsResult extends Ws_Base {
        Map<Integer, Ws_Payments> payments;
        String serverMessage;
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

    /**
     * Fetches the signed-in customer's forms of payment, the account among them, again and stores
     * them in place of the ones kept.
     */
    public static void loadAccountInfoFromServer(final Context context, PaymentObj account) {
        loadAndCachePayments(context, new LoadPaymentsCallback() {
            @Override
            public void onSuccess(Map<Integer, Ws_Payments> paymentsList, String serverMessage) {
                if (paymentsList != null) {
                    processServerMessage(context, paymentsList, true);
                }
            }

            @Override
            public void onError(String message) {
                Logger.print("PaymentUtils", "account " + account.getDisplayStr() + ": " + message);
            }
        });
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
