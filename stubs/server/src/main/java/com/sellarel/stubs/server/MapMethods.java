// Stand-in for the app's web service: the cars on the road and the map calls of the main screen.
package com.sellarel.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static com.sellarel.stubs.server.RpcMethods.number;
import static com.sellarel.stubs.server.RpcMethods.string;

/**
 * The company's cars on the road (seed-cars.json) and what the main screen's map asks about them.
 * Each car drives round its own circle (centre, radius in metres, km/h) from the moment the server
 * starts and reports its position every 5 seconds: the cars near a place, the car that serves a job
 * (a job looking for a driver gets the nearest one and its car is then assigned) and its minutes to
 * where it goes next, at 30 km/h as the ETA matrix counts them. Autocomplete sessions are kept.
 */
class MapMethods {
    private static final Gson GSON = new Gson();
    private static final long REPORT_MS = 5000;
    private static final double METRES_PER_DEGREE = 111320;
    private static final int NO_ETA = 9999999;
    /** Statuses of a job with a car serving it. */
    private static final Set<String> SERVED = Set.of("CAR_ASSIGNED", "ON_LOCATION", "PICKED_UP", "DROPPED_OFF");

    private final List<JsonObject> cars = new ArrayList<>();
    private final RpcMethods.Handler findJob;
    private final List<JsonObject> autocompleteSessions = new ArrayList<>();
    private final long startMs = System.currentTimeMillis();

    MapMethods(JsonObject seed, RpcMethods.Handler findJob) {
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            cars.add(e.getAsJsonObject());
        }
        this.findJob = findJob;
    }

    /** The cars within "radius" km of the place, of the class (any when none) and company (or affiliates when asked). */
    JsonElement nearbyCars(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject car : cars) {
            JsonObject info = carInfo(car, number(p, "lat"), number(p, "lon"));
            boolean affiliates = p.has("loadAffiliateCars") && p.get("loadAffiliateCars").getAsBoolean();
            if (listed(car, string(p, "compId"), string(p, "carClass"), affiliates)
                    && RpcMethods.distanceKm(number(p, "lat"), number(p, "lon"), number(info, "lat"), number(info, "lon")) <= number(p, "radius")) {
                list.add(info);
            }
        }
        JsonObject result = new JsonObject();
        result.add("carList", list);
        return result;
    }

    /** The job's status and the car serving it, with its minutes to the pick-up, or to the drop-off once picked up. */
    JsonElement jobInfo(JsonElement params) {
        JsonElement found = findJob.call(params);
        if (!found.isJsonObject() || found.getAsJsonObject().has("error")) {
            return found;
        }
        JsonObject job = found.getAsJsonObject();
        JsonArray addresses = job.has("addrList") ? job.getAsJsonArray("addrList") : new JsonArray();
        JsonObject pickUp = addresses.size() > 0 ? addresses.get(0).getAsJsonObject() : null;
        if ("LOOKING_FOR_A_DRIVER".equals(string(job, "status")) && pickUp != null && pickUp.has("lat")) {
            String carClass = job.has("carClass") ? string(job.getAsJsonObject("carClass"), "carClassId") : null;
            JsonObject nearest = nearestCar(number(pickUp, "lat"), number(pickUp, "lon"), string(job, "compId"), carClass);
            if (nearest != null) {
                job.add("carId", nearest.get("carId"));
                job.addProperty("status", "CAR_ASSIGNED");
            }
        }
        JsonObject jobInfo = new JsonObject();
        jobInfo.add("status", job.get("status"));
        JsonObject car = car(string(job, "carId"));
        if (car != null && SERVED.contains(string(job, "status"))) {
            JsonObject to = "PICKED_UP".equals(string(job, "status")) ? (addresses.size() > 1 ? addresses.get(addresses.size() - 1).getAsJsonObject() : null) : pickUp;
            jobInfo.add("carInfo", to != null && to.has("lat") ? carInfo(car, number(to, "lat"), number(to, "lon")) : carInfo(car, Double.NaN, Double.NaN));
        }
        job.add("jobInfo", jobInfo);
        JsonObject result = new JsonObject();
        result.add("jobInfo", jobInfo);
        return result;
    }

    JsonElement logAutocompleteSession(JsonElement params) {
        autocompleteSessions.add(params.getAsJsonObject());
        return new JsonObject();
    }

    List<JsonObject> autocompleteSessions() {
        return autocompleteSessions;
    }

    // --- helpers ---

    /** Whether nearbyCars lists the car for this company (any when none) and class (any when none). */
    private static boolean listed(JsonObject car, String compId, String carClass, boolean affiliates) {
        boolean ownCar = car.get("affBlngId").getAsInt() == 0 && car.get("compId").getAsString().equals(compId);
        boolean affiliateCar = car.get("affBlngId").getAsInt() > 0 && affiliates;
        return (ownCar || affiliateCar || compId == null) && (carClass == null || carClass.equals(string(car, "carClass")));
    }

    /** The nearest of the cars that nearbyCars would list for the company and class, without affiliates. */
    private JsonObject nearestCar(double lat, double lon, String compId, String carClass) {
        JsonObject nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (JsonObject car : cars) {
            if (!listed(car, compId, carClass, false)) {
                continue;
            }
            double[] at = position(car, lastReportMs());
            double km = RpcMethods.distanceKm(lat, lon, at[0], at[1]);
            if (km < nearestKm) {
                nearest = car;
                nearestKm = km;
            }
        }
        return nearest;
    }

    private JsonObject car(String carId) {
        for (JsonObject car : cars) {
            if (car.get("carId").getAsString().equals(carId)) {
                return car;
            }
        }
        return null;
    }

    private long lastReportMs() {
        long now = System.currentTimeMillis();
        return now - (now - startMs) % REPORT_MS;
    }

    /** The car as last reported: its way since the report before, heading and minutes to the place (NaN: none). */
    private JsonObject carInfo(JsonObject car, double lat, double lon) {
        long gps = lastReportMs();
        double[] prev = position(car, gps - REPORT_MS);
        double[] mid = position(car, gps - REPORT_MS / 2);
        double[] now = position(car, gps);
        JsonObject info = car.deepCopy();
        info.remove("centerLat");
        info.remove("centerLon");
        info.remove("radiusM");
        info.remove("speedKmh");
        info.addProperty("lat", now[0]);
        info.addProperty("lon", now[1]);
        JsonArray coords = new JsonArray();
        for (double[] point : new double[][]{prev, mid, now}) {
            JsonObject coord = new JsonObject();
            coord.addProperty("lat", point[0]);
            coord.addProperty("lon", point[1]);
            coords.add(coord);
        }
        info.add("coordList", coords);
        info.add("prevGpsDtm", GSON.toJsonTree(new Date(gps - REPORT_MS)));
        info.add("gpsDtm", GSON.toJsonTree(new Date(gps)));
        double north = (now[0] - mid[0]) * METRES_PER_DEGREE;
        double east = (now[1] - mid[1]) * METRES_PER_DEGREE * Math.cos(Math.toRadians(now[0]));
        info.addProperty("bearing", (Math.toDegrees(Math.atan2(east, north)) + 360) % 360);
        info.addProperty("eta", Double.isNaN(lat) ? NO_ETA : Math.max(1, (int) Math.ceil(RpcMethods.distanceKm(lat, lon, now[0], now[1]) * 2)));
        return info;
    }

    /** Where the car is at the time: on its circle, as far round as its speed took it since the start. */
    private double[] position(JsonObject car, long atMs) {
        double radius = number(car, "radiusM");
        double angle = number(car, "speedKmh") / 3.6 * (atMs - startMs) / 1000 / radius;
        double lat = number(car, "centerLat") + radius * Math.cos(angle) / METRES_PER_DEGREE;
        double lon = number(car, "centerLon") + radius * Math.sin(angle) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(number(car, "centerLat"))));
        return new double[]{lat, lon};
    }
}
