// Stand-in for the app's web service: masked calls and text messages from a customer to a driver.
package com.sellarel.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.sellarel.stubs.server.RpcMethods.error;
import static com.sellarel.stubs.server.RpcMethods.string;

/**
 * A customer reaches the driver of a ride being served (a job whose jobInfo names the car). A
 * masked call gets a number of the service's own, one per customer and driver, so neither sees
 * the other's number; a text message is kept for the car that serves the job.
 */
class DriverMethods {
    /** Statuses of a job whose car is on its way or has the passenger. */
    private static final Set<String> CAR_ASSIGNED = Set.of("CAR_ASSIGNED", "ON_LOCATION", "PICKED_UP");
    private static final long FIRST_MASK_NUMBER = 15559000000L;

    private final List<JsonObject> jobs;
    /** "driverCell|custId" to the number handed out for that pair. */
    private final Map<String, String> maskNumbers = new HashMap<>();
    /** jobId to the messages sent to its car, oldest first. */
    private final Map<Integer, List<String>> messages = new HashMap<>();

    DriverMethods(List<JsonObject> jobs) {
        this.jobs = jobs;
    }

    /** The number that reaches the driver at "phoneNum" for the caller in "callerId". */
    JsonElement driverPhoneNumber(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        String driverCell = p.get("phoneNum").getAsString();
        JsonObject callerId = p.getAsJsonObject("callerId").deepCopy();
        long custId = callerId.get("custId").getAsLong();
        boolean serves = jobs.stream().anyMatch(job -> job.get("custId").getAsLong() == custId
                && driverCell.equals(carField(job, "driverCell")));
        if (!serves) {
            return error("No driver with this number serves your ride");
        }
        String key = driverCell + "|" + custId;
        if (!maskNumbers.containsKey(key)) {
            maskNumbers.put(key, "+" + (FIRST_MASK_NUMBER + maskNumbers.size()));
        }
        callerId.addProperty("phoneNum", maskNumbers.get(key));
        JsonObject result = new JsonObject();
        result.add("callerId", callerId);
        return result;
    }

    /** Keeps "msg" for the job's car; only the car serving the customer's job is reached. */
    JsonElement sendMessageToDriver(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        int jobId = p.get("jobId").getAsInt();
        String carId = p.get("carId").getAsString();
        boolean serves = jobs.stream().anyMatch(job -> job.get("jobId").getAsInt() == jobId
                && job.get("custId").getAsLong() == p.get("custId").getAsLong() && carId.equals(carField(job, "carId")));
        if (!serves) {
            return error("The car does not serve this ride");
        }
        messages.computeIfAbsent(jobId, id -> new ArrayList<>()).add(p.get("msg").getAsString());
        return new JsonObject();
    }

    List<String> messages(int jobId) {
        return messages.getOrDefault(jobId, List.of());
    }

    /** A field of the car of a job being served, or null. */
    private static String carField(JsonObject job, String field) {
        JsonObject jobInfo = job.getAsJsonObject("jobInfo");
        if (!CAR_ASSIGNED.contains(job.get("status").getAsString()) || jobInfo == null || !jobInfo.has("carInfo")) {
            return null;
        }
        return string(jobInfo.getAsJsonObject("carInfo"), field);
    }
}
