package com.sellarel.jlimomapprototype.utils.reservation;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Coupon;
import com.sellarel.ws.obj.car.Ws_CarClassList;
import com.sellarel.ws.obj.car.Ws_CarPrice;
import com.sellarel.ws.obj.car.Ws_CarPriceList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service's booking calls: the company's car classes (kept on the device), the prices of a
 * trip per car class, and the check of a promo code.
 */
public class BookingUtils {

    /**
     * Loads the company's car classes, keeps them and hands them on as the device keeps them.
     */
    public static void loadCarClasses(final Context context, final String compId, final WsCall.Callback<List<CarClassObj>> callback) {
        WsCall.call("CarClassList", params("compId", compId), Ws_CarClassList.class, WsCall.callback(result -> {
            new DbProvider(context).saveCarClasses(compId, result.getCarClassList());
            callback.onSuccess(new DbProvider(context).getCarClasses(compId));
        }, callback::onError));
    }

    /**
     * Asks the prices of the reservation's trip, with its misc charges and coupon, and puts them
     * into the reservation's price map.
     */
    public static void fetchCarPrices(Context context, final Reservation reservation, final WsCall.Callback<Map<String, Ws_CarPrice>> callback) {
        WsCall.call("CarPrices", params("compId", ReservationUtils.getCompId(context, reservation), "addrList", reservation.getAddrList(),
                "miscChargeList", reservation.getSelectedMiscChargeList(),
                "couponCd", reservation.getCoupon() == null ? null : reservation.getCoupon().getCouponCd()),
                Ws_CarPriceList.class, WsCall.callback(result -> {
                    Map<String, Ws_CarPrice> prices = new HashMap<>();
                    for (Ws_CarPrice price : result.getCarPriceList()) {
                        prices.put(price.getCarClassId(), price);
                    }
                    reservation.setCarPriceMap(prices);
                    callback.onSuccess(prices);
                }, callback::onError));
    }

    /**
     * The coupon of a promo code; an unknown code is an error.
     */
    public static void checkCoupon(Context context, String couponCd, final WsCall.Callback<Ws_Coupon> callback) {
        WsCall.call("CheckCoupon", params("couponCd", couponCd), Ws_Coupon.class, callback);
    }
}
