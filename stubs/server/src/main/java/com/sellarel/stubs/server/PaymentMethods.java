// Stand-in for the app's web service: the customers' cards and default payment.
package com.sellarel.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.List;
import java.util.Map;

import static com.sellarel.stubs.server.RpcMethods.bool;
import static com.sellarel.stubs.server.RpcMethods.custId;
import static com.sellarel.stubs.server.RpcMethods.error;
import static com.sellarel.stubs.server.RpcMethods.string;

/**
 * The customers' cards and default payment: a card is checked (number, type, expiry) and kept as
 * its type and last four digits; one payment of a customer at most is the default.
 */
class PaymentMethods {
    private final List<JsonObject> payments;
    private final Map<Long, JsonObject> profiles;

    PaymentMethods(List<JsonObject> payments, Map<Long, JsonObject> profiles) {
        this.payments = payments;
        this.profiles = profiles;
    }

    /** Keeps the card sent ("card"), in place of the customer's card of its paymentId if it names one. */
    JsonElement saveCreditCard(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        long custId = custId(p);
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        JsonObject card = p.getAsJsonObject("card");
        String number = string(card, "cardNumber") == null ? "" : string(card, "cardNumber").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            return error("The card number is not valid");
        }
        String type = cardType(number);
        if (type == null) {
            return error("This card type is not accepted");
        }
        int month = card.has("expMonth") ? card.get("expMonth").getAsInt() : 0;
        if (month < 1 || month > 12 || YearMonth.of(card.get("expYear").getAsInt(), month).isBefore(YearMonth.now())) {
            return error("The card has expired");
        }
        long paymentId = card.has("paymentId") ? card.get("paymentId").getAsLong() : 0;
        JsonObject payment = paymentId > 0 ? find(custId, paymentId) : null;
        if (paymentId > 0 && payment == null) {
            return error("Payment not found");
        }
        if (payment == null) {
            payment = new JsonObject();
            paymentId = payments.stream().mapToLong(e -> e.get("paymentId").getAsLong()).max().orElse(0) + 1;
            payment.addProperty("paymentId", paymentId);
            payment.addProperty("custId", custId);
            payment.addProperty("isDefault", payments.stream().noneMatch(e -> e.get("custId").getAsLong() == custId && bool(e, "isDefault")));
            payments.add(payment);
        }
        payment.addProperty("paymentType", type);
        payment.addProperty("displayStr", type + " ****" + number.substring(number.length() - 4));
        payment.add("parentAcctDispId", card.get("parentAcctDispId"));
        return answer(custId, paymentId);
    }

    JsonElement setDefaultPayment(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        long custId = custId(p);
        JsonObject payment = find(custId, p.get("paymentId").getAsLong());
        if (payment == null) {
            return error("Payment not found");
        }
        payments.stream().filter(e -> e.get("custId").getAsLong() == custId).forEach(e -> e.addProperty("isDefault", e == payment));
        return answer(custId, payment.get("paymentId").getAsLong());
    }

    JsonElement deletePayment(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        long custId = custId(p);
        if (!payments.remove(find(custId, p.get("paymentId").getAsLong()))) {
            return error("Payment not found");
        }
        return answer(custId, 0);
    }

    /** The customer's payments by id, and the payment the call ended with. */
    private JsonObject answer(long custId, long paymentId) {
        JsonObject byId = new JsonObject();
        payments.stream().filter(e -> e.get("custId").getAsLong() == custId).forEach(e -> byId.add(e.get("paymentId").getAsString(), e.deepCopy()));
        JsonObject result = new JsonObject();
        result.add("payments", byId);
        result.addProperty("paymentId", paymentId);
        return result;
    }

    private JsonObject find(long custId, long paymentId) {
        return payments.stream().filter(e -> e.get("custId").getAsLong() == custId && e.get("paymentId").getAsLong() == paymentId)
                .findFirst().orElse(null);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /** The type code of the card's network by its first digits, or null for one not accepted. */
    private static String cardType(String number) {
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.startsWith("4")) return "VI";
        if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) return "MC";
        if (two == 34 || two == 37) return "AX";
        if (four == 6011 || two == 65) return "DS";
        return null;
    }
}
