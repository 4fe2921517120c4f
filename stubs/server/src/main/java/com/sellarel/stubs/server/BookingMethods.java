// Stand-in for the app's web service: the booking calls (car classes, trip prices, promo codes).
package com.sellarel.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.sellarel.stubs.server.RpcMethods.cents;
import static com.sellarel.stubs.server.RpcMethods.error;
import static com.sellarel.stubs.server.RpcMethods.number;
import static com.sellarel.stubs.server.RpcMethods.string;

/**
 * The car classes of each company (seed-booking.json) with their fare rules, the prices of a trip
 * computed from them, and the promo codes. A trip's price is the fixed part plus the distance
 * between its addresses at the per-km rate, at least the minimum, plus the misc charges the class
 * offers times their counts, less the coupon; each stop between pick-up and drop-off costs the
 * per-stop amount.
 */
class BookingMethods {
    private final List<JsonObject> carClasses = new ArrayList<>();
    private final List<JsonObject> coupons = new ArrayList<>();

    BookingMethods(JsonObject seed) {
        seed.getAsJsonArray("carClasses").forEach(e -> carClasses.add(e.getAsJsonObject()));
        seed.getAsJsonArray("coupons").forEach(e -> coupons.add(e.getAsJsonObject()));
    }

    JsonElement carClassList(JsonElement params) {
        JsonArray list = new JsonArray();
        for (JsonObject carClass : classesOf(params)) {
            JsonObject listed = carClass.deepCopy();
            listed.remove("fare");
            listed.remove("compId");
            list.add(listed);
        }
        JsonObject result = new JsonObject();
        result.add("carClassList", list);
        return result;
    }

    JsonElement carPrices(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        List<JsonObject> stops = new ArrayList<>();
        if (p.has("addrList")) {
            p.getAsJsonArray("addrList").forEach(e -> {
                if (e.isJsonObject()) {
                    stops.add(e.getAsJsonObject());
                }
            });
        }
        if (stops.size() < 2) {
            return error("A pick-up and a drop-off are needed for a price");
        }
        // Only stops with a place are measured: an as-directed stop has none.
        List<JsonObject> places = new ArrayList<>(stops);
        places.removeIf(stop -> number(stop, "lat") == 0 && number(stop, "lon") == 0);
        double km = 0;
        for (int i = 1; i < places.size(); i++) {
            km += RpcMethods.distanceKm(number(places.get(i - 1), "lat"), number(places.get(i - 1), "lon"), number(places.get(i), "lat"), number(places.get(i), "lon"));
        }
        JsonObject coupon = p.has("couponCd") && !p.get("couponCd").isJsonNull() ? coupon(p.get("couponCd").getAsString()) : null;
        JsonArray list = new JsonArray();
        for (JsonObject carClass : classesOf(params)) {
            JsonObject fare = carClass.getAsJsonObject("fare");
            JsonArray items = new JsonArray();
            double distancePart = cents(number(fare, "perKm") * km);
            double price = Math.max(number(fare, "min"), number(fare, "base") + distancePart);
            items.add(item("Base fare", price - distancePart));
            items.add(item(String.format("Distance (%.1f km)", km), distancePart));
            int stopCount = stops.size() - 2;
            double stopsAmt = cents(stopCount * number(fare, "perStop"));
            if (stopCount > 0) {
                items.add(item(String.format("Stops (%d)", stopCount), stopsAmt));
            }
            for (JsonElement charge : p.has("miscChargeList") ? p.getAsJsonArray("miscChargeList") : new JsonArray()) {
                JsonObject offered = offered(carClass, string(charge.getAsJsonObject(), "code"));
                if (offered != null) {
                    int count = "BOOL".equals(string(offered, "type")) ? 1 : (int) number(charge.getAsJsonObject(), "count");
                    items.add(item(string(offered, "description"), count * number(offered, "amount")));
                    price += count * number(offered, "amount");
                }
            }
            if (coupon != null) {
                items.add(item("Coupon " + string(coupon, "couponCode"), -number(coupon, "couponAmt")));
                price = Math.max(0, price - number(coupon, "couponAmt"));
            }
            JsonObject carPrice = new JsonObject();
            carPrice.addProperty("carClassId", string(carClass, "carClassId"));
            carPrice.addProperty("price", cents(price));
            carPrice.addProperty("hourlyRate", number(fare, "hourly"));
            carPrice.addProperty("stopsAmt", stopsAmt);
            carPrice.addProperty("collectAmt", cents(price + stopsAmt));
            carPrice.add("fareItems", items);
            list.add(carPrice);
        }
        JsonObject result = new JsonObject();
        result.add("carPriceList", list);
        return result;
    }

    /**
     * The fare of a job in its car class, priced as carPrices prices its trip; null when the trip
     * has no price or the company no such class.
     */
    JsonObject fare(JsonObject job) {
        JsonObject trip = new JsonObject();
        for (String key : List.of("compId", "addrList", "miscChargeList")) {
            if (job.has(key)) {
                trip.add(key, job.get(key));
            }
        }
        if (job.has("coupon")) {
            trip.add("couponCd", job.getAsJsonObject("coupon").get("couponCode"));
        }
        JsonElement prices = carPrices(trip);
        String carClassId = job.has("carClass") ? string(job.getAsJsonObject("carClass"), "carClassId") : null;
        if (!prices.getAsJsonObject().has("carPriceList")) {
            return null;
        }
        for (JsonElement e : prices.getAsJsonObject().getAsJsonArray("carPriceList")) {
            JsonObject price = e.getAsJsonObject();
            if (string(price, "carClassId").equals(carClassId)) {
                JsonArray items = price.getAsJsonArray("fareItems");
                double baseFare = number(items.get(0).getAsJsonObject(), "amount") + number(items.get(1).getAsJsonObject(), "amount");
                double misc = 0;
                for (int i = 2; i < items.size(); i++) {
                    misc += Math.max(0, number(items.get(i).getAsJsonObject(), "amount"));
                }
                misc -= number(price, "stopsAmt");
                JsonObject fare = new JsonObject();
                fare.addProperty("baseFare", baseFare);
                fare.addProperty("miscAmount", misc);
                fare.addProperty("couponAmount", cents(baseFare + misc - number(price, "price")));
                fare.addProperty("subTotal", number(price, "price"));
                fare.addProperty("total", number(price, "collectAmt"));
                fare.add("fareItems", items);
                return fare;
            }
        }
        return null;
    }

    JsonElement checkCoupon(JsonElement params) {
        JsonObject coupon = coupon(string(params.getAsJsonObject(), "couponCd"));
        return coupon != null ? coupon.deepCopy() : error("Invalid promo code");
    }

    private List<JsonObject> classesOf(JsonElement params) {
        String compId = string(params.getAsJsonObject(), "compId");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject carClass : carClasses) {
            if (string(carClass, "compId").equals(compId)) {
                result.add(carClass);
            }
        }
        return result;
    }

    private JsonObject coupon(String code) {
        for (JsonObject coupon : coupons) {
            if (code != null && code.trim().equalsIgnoreCase(string(coupon, "couponCode"))) {
                return coupon;
            }
        }
        return null;
    }

    private static JsonObject offered(JsonObject carClass, String code) {
        for (JsonElement e : carClass.getAsJsonArray("miscChargeList")) {
            if (string(e.getAsJsonObject(), "code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject item(String name, double amount) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("amount", amount);
        return item;
    }
}
