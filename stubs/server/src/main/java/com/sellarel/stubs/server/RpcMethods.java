// Stand-in for the app's web service: the JSON-RPC methods and the in-memory data they answer from.
package com.sellarel.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One handler method per RPC name, registered in the constructor. Business errors are answered
 * inside the result as {"error":"..."}. To add a method: write it and put it in the map.
 */
class RpcMethods {

    interface Handler {
        JsonElement call(JsonElement params);
    }

    private static final String RESOURCES = "/com/sellarel/stubs/server/";
    private static final Gson GSON = new Gson();
    /** Statuses of a job being served. */
    private static final Set<String> ACTIVE = Set.of("LOOKING_FOR_A_DRIVER", "CAR_ASSIGNED", "ON_LOCATION", "PICKED_UP");

    private final Map<String, Handler> handlers = new HashMap<>();

    private final JsonObject initParam;
    private final Map<String, JsonObject> languages = new LinkedHashMap<>();
    private final Map<String, Integer> iconVersions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<Long, JsonObject> ehailProfiles = new LinkedHashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<Long, String> activationCodes = new HashMap<>();
    /** "PROVIDER:identity" of each connected social account, to its custId. */
    private final Map<String, Long> socialAccounts = new HashMap<>();
    /**
     * deviceId to the "PROVIDER:identity" its single sign-in last found connected to no profile;
     * linked to the profile that device creates next, dropped when it signs in another way.
     */
    private final Map<String, String> unlinked = new HashMap<>();
    private final Random random = new Random();
    private final List<JsonObject> jobs = new ArrayList<>();
    private final List<JsonObject> mobileFeedback = new ArrayList<>();
    private final List<JsonObject> affiliates = new ArrayList<>();
    /** custId to the customer's choice per affiliateId; an affiliate not chosen is used. */
    private final Map<Long, Map<Integer, Boolean>> custAffPrefs = new HashMap<>();
    private final List<JsonObject> companyAccounts = new ArrayList<>();
    private final AccountMethods accounts;
    private final BookingMethods booking;
    final MapMethods map;
    private final DriverMethods drivers;

    private RpcMethods(JsonObject seed) {
        initParam = seed.getAsJsonObject("initParam");
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            languages.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("icons")) {
            iconVersions.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("version").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("profiles")) {
            JsonObject profile = e.getAsJsonObject();
            profiles.put(profile.get("custId").getAsLong(), profile);
            JsonElement password = profile.remove("password");
            if (password != null) {
                passwords.put(profile.get("custId").getAsLong(), password.getAsString());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("ehailProfiles")) {
            ehailProfiles.put(e.getAsJsonObject().get("custId").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("payments")) {
            payments.add(e.getAsJsonObject());
        }
        for (JsonElement e : resource("seed-jobs.json").getAsJsonArray("jobs")) {
            jobs.add(e.getAsJsonObject());
        }
        JsonObject settings = resource("seed-settings.json");
        settings.getAsJsonArray("mobileFeedback").forEach(e -> mobileFeedback.add(e.getAsJsonObject()));
        settings.getAsJsonArray("affiliates").forEach(e -> affiliates.add(e.getAsJsonObject()));
        for (JsonElement e : settings.getAsJsonArray("custAffPrefs")) {
            custAffPrefs.computeIfAbsent(custId(e.getAsJsonObject()), id -> new HashMap<>())
                    .put(e.getAsJsonObject().get("affiliateId").getAsInt(), e.getAsJsonObject().get("useAffiliate").getAsBoolean());
        }
        settings.getAsJsonArray("companyAccounts").forEach(e -> companyAccounts.add(e.getAsJsonObject()));

        handlers.put("InitParam", this::initParam);
        handlers.put("LanguageList", this::languageList);
        handlers.put("Translations", this::translations);
        handlers.put("IconList", this::iconList);
        handlers.put("Icon", this::icon);
        handlers.put("ProfileInfo", this::profileInfo);
        handlers.put("EhailProfile", this::ehailProfile);
        handlers.put("Payments", this::payments);
        handlers.put("MobileFeedbackList", this::mobileFeedbackList);
        handlers.put("SaveMobileFeedback", this::saveMobileFeedback);
        handlers.put("CustAffPref", this::custAffPref);
        handlers.put("SaveCustAffPref", this::saveCustAffPref);
        handlers.put("CheckCompanyAccount", this::checkCompanyAccount);
        handlers.put("ForgotPassword", this::forgotPassword);
        handlers.put("DeleteProfile", this::deleteProfile);
        handlers.put("SaveProfile", this::saveProfile);
        handlers.put("ReqProfileActivation", this::reqProfileActivation);
        handlers.put("ActivateProfile", this::activateProfile);
        handlers.put("SaveUsernamePassword", this::saveUsernamePassword);
        handlers.put("SignIn", this::signIn);
        handlers.put("Logout", params -> new JsonObject());
        handlers.put("ConnectSocial", this::connectSocial);
        handlers.put("DisconnectSocial", this::disconnectSocial);
        handlers.put("SocialSignIn", this::socialSignIn);
        handlers.put("JobList", this::jobList);
        handlers.put("AddCompanyAccount", this::addCompanyAccount);
        handlers.put("Job", this::job);
        handlers.put("RateTrip", this::rateTrip);
        handlers.put("RequestCar", this::requestCar);
        handlers.put("CancelTrip", this::cancelTrip);
        handlers.put("ETAMatrix", this::etaMatrix);
        accounts = new AccountMethods(resource("seed-accounts.json"), profiles, this::addCompanyAccount);
        handlers.put("AcctVerificationTypes", accounts::verificationTypes);
        handlers.put("VerifyAccountByEmailPhoneNumDomain", accounts::verifyByEmailPhoneNum);
        handlers.put("VerifyAccountByEmployeeId", accounts::verifyByEmployeeId);
        handlers.put("AccountSignIn", accounts::signIn);
        booking = new BookingMethods(resource("seed-booking.json"));
        handlers.put("CarClassList", booking::carClassList);
        handlers.put("CarPrices", booking::carPrices);
        handlers.put("CheckCoupon", booking::checkCoupon);
        map = new MapMethods(resource("seed-cars.json"), p -> {
            JsonObject job = findJob(object(p));
            return job == null ? error("Job not found") : job;
        });
        handlers.put("NearbyCars", map::nearbyCars);
        handlers.put("JobInfo", map::jobInfo);
        handlers.put("LogAutocompleteSession", map::logAutocompleteSession);
        handlers.put("AccountInfo", accounts::info);
        PaymentMethods cards = new PaymentMethods(payments, profiles);
        handlers.put("SaveCreditCard", cards::saveCreditCard);
        handlers.put("SetDefaultPayment", cards::setDefaultPayment);
        handlers.put("DeletePayment", cards::deletePayment);
        drivers = new DriverMethods(jobs);
        handlers.put("DriverPhoneNumber", drivers::driverPhoneNumber);
        handlers.put("SendMessageToDriver", drivers::sendMessageToDriver);
    }

    /** Fresh data: seed.json (and seed-jobs.json) parsed anew. */
    static RpcMethods fromSeed() {
        return new RpcMethods(resource("seed.json"));
    }

    static JsonObject resource(String name) {
        try (InputStream in = RpcMethods.class.getResourceAsStream(RESOURCES + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    List<String> driverMessages(int jobId) {
        return drivers.messages(jobId);
    }

    Handler get(String method) {
        return handlers.get(method);
    }

    // --- methods ---

    private JsonElement initParam(JsonElement params) {
        return initParam.deepCopy();
    }

    private JsonElement languageList(JsonElement params) {
        JsonArray list = new JsonArray();
        for (JsonObject language : languages.values()) {
            list.add(languageInfo(language));
        }
        JsonObject result = new JsonObject();
        result.add("languageList", list);
        return result;
    }

    private JsonElement translations(JsonElement params) {
        JsonArray list = new JsonArray();
        JsonElement requested = object(params).get("languages");
        if (requested != null && requested.isJsonArray()) {
            for (JsonElement e : requested.getAsJsonArray()) {
                JsonObject language = languages.get(string(e.getAsJsonObject(), "code"));
                if (language == null) {
                    continue;
                }
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonElement> t : language.getAsJsonObject("translations").entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("key", t.getKey());
                    item.add("value", t.getValue().deepCopy());
                    items.add(item);
                }
                JsonObject entry = new JsonObject();
                entry.add("code", language.get("code").deepCopy());
                entry.add("version", language.get("version").deepCopy());
                entry.add("items", items);
                list.add(entry);
            }
        }
        JsonObject result = new JsonObject();
        result.add("translations", list);
        return result;
    }

    private JsonElement iconList(JsonElement params) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> icon : iconVersions.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", icon.getKey());
            item.addProperty("version", icon.getValue());
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("iconList", list);
        return result;
    }

    private JsonElement icon(JsonElement params) {
        String name = string(object(params), "name");
        if (name == null || !iconVersions.containsKey(name)) {
            return error("Icon " + name + " not found");
        }
        JsonObject result = new JsonObject();
        result.addProperty("name", name);
        result.addProperty("version", iconVersions.get(name));
        result.addProperty("data", Base64.getEncoder().encodeToString(iconBytes(name)));
        return result;
    }

    private JsonElement profileInfo(JsonElement params) {
        JsonObject p = object(params);
        String deviceId = string(p, "deviceId");
        if (deviceId == null || deviceId.isBlank()) {
            return error("Unknown device");
        }
        JsonObject profile = profiles.get(custId(p));
        return profile == null ? error("Profile not found") : profile.deepCopy();
    }

    private JsonElement ehailProfile(JsonElement params) {
        JsonObject ehail = ehailProfiles.get(custId(object(params)));
        return ehail == null ? error("No e-hail profile") : ehail.deepCopy();
    }

    private JsonElement payments(JsonElement params) {
        long custId = custId(object(params));
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        JsonObject byId = new JsonObject();
        for (JsonObject payment : payments) {
            if (payment.get("custId").getAsLong() == custId) {
                byId.add(payment.get("paymentId").getAsString(), payment.deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("payments", byId);
        result.addProperty("serverMessage", "");
        return result;
    }

    /** Finds the profile by user name, e-mail or phone number; the link goes to its e-mail. */
    private JsonElement forgotPassword(JsonElement params) {
        JsonObject p = object(params);
        String value = string(p, "value");
        String field = "BY_EMAIL".equals(string(p, "restorType")) ? "email"
                : "BY_PHONE_NUMBER".equals(string(p, "restorType")) ? "phoneNumber" : "username";
        for (JsonObject profile : profiles.values()) {
            if (value != null && value.equalsIgnoreCase(string(profile, field))) {
                JsonObject result = new JsonObject();
                result.addProperty("serverMessage", "A link to restore your password was sent to " + string(profile, "email"));
                return result;
            }
        }
        return error("No profile was found for " + value);
    }

    private JsonElement deleteProfile(JsonElement params) {
        long custId = custId(object(params));
        if (profiles.remove(custId) == null) {
            return error("Profile not found");
        }
        ehailProfiles.remove(custId);
        payments.removeIf(payment -> payment.get("custId").getAsLong() == custId);
        return new JsonObject();
    }

    /** Creates the profile (custId not positive) or updates the stored one with the fields sent. */
    private JsonElement saveProfile(JsonElement params) {
        JsonObject p = object(params);
        JsonObject sent = object(p.get("profile"));
        long custId = custId(sent);
        String password = string(p, "password") != null ? string(p, "password") : string(sent, "password");
        JsonObject result = new JsonObject();
        String phone = phone(string(sent, "phoneNumber"));
        if (phone != null) {
            sent.addProperty("phoneNumber", phone);
        }
        if (custId <= 0) {
            for (JsonObject profile : profiles.values()) {
                if (bool(sent, "checkIfProfileAlreadyExist") && phone != null && phone.equals(string(profile, "phoneNumber"))
                        && bool(profile, "active")) {
                    JsonObject error = error("A profile with this phone number already exists");
                    error.addProperty("errorType", "PHONE_NUMBER_ALREADY_EXIST_AND_ACTIVATED");
                    return error;
                }
            }
            custId = profiles.keySet().stream().mapToLong(Long::longValue).max().orElse(100) + 1;
            JsonObject profile = sent.deepCopy();
            profile.addProperty("custId", custId);
            profile.addProperty("active", false);
            profile.addProperty("phoneNumberActive", false);
            profile.remove("password");
            JsonObject features = new JsonObject();
            features.addProperty("shuttleBusUrl", "");
            profile.add("features", features);
            profiles.put(custId, profile);
            for (String provider : List.of("FACEBOOK", "GOOGLE")) {
                String uid = string(sent, "FACEBOOK".equals(provider) ? "facebookUID" : "googleUID");
                if (uid != null && !uid.isEmpty()) {
                    socialAccounts.put(provider + ":" + uid, custId);
                }
            }
            String social = unlinked.remove(string(p, "deviceId"));
            if (social != null) {
                socialAccounts.put(social, custId);
            }
            accounts.onProfileCreated(custId, sent);
            result.addProperty("serverMessage", "Profile created");
        } else if (profiles.containsKey(custId)) {
            JsonObject profile = profiles.get(custId);
            for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                if (!List.of("custId", "active", "phoneNumberActive", "hasPassword", "password", "features").contains(field.getKey())) {
                    profile.add(field.getKey(), field.getValue().deepCopy());
                }
            }
            result.addProperty("serverMessage", "Profile saved");
        } else {
            return error("Profile not found");
        }
        if (password != null && !password.isEmpty()) {
            passwords.put(custId, password);
            profiles.get(custId).addProperty("hasPassword", true);
        }
        result.add("profile", profiles.get(custId).deepCopy());
        return result;
    }

    /** An inactive profile gets a new activation code, sent to its phone. */
    private JsonElement reqProfileActivation(JsonElement params) {
        long custId = custId(object(params));
        JsonObject profile = profiles.get(custId);
        if (profile == null) {
            return error("Profile not found");
        }
        JsonObject result = new JsonObject();
        boolean active = bool(profile, "active");
        result.addProperty("isActive", active);
        if (!active) {
            activationCodes.put(custId, String.format("%04d", random.nextInt(10000)));
        }
        result.addProperty("activationCodeSent", !active);
        return result;
    }

    private JsonElement activateProfile(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        String code = activationCodes.get(custId);
        if (code == null || !code.equals(string(p, "code"))) {
            return error("Wrong activation code");
        }
        activationCodes.remove(custId);
        profiles.get(custId).addProperty("active", true);
        profiles.get(custId).addProperty("phoneNumberActive", true);
        return new JsonObject();
    }

    /** The code last sent to the customer's phone, as the customer would read it. */
    String activationCode(long custId) {
        return activationCodes.get(custId);
    }

    /** The code last sent for the company account to the contact, as the customer would read it. */
    String accountCode(String accountId, String contact) {
        return accounts.code(accountId, contact);
    }

    private JsonElement saveUsernamePassword(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        JsonObject profile = profiles.get(custId);
        if (profile == null) {
            return error("Profile not found");
        }
        if (passwords.containsKey(custId) && !passwords.get(custId).equals(string(p, "preEnteredPassword"))) {
            return error("Wrong password");
        }
        profile.addProperty("username", string(p, "login"));
        profile.addProperty("hasPassword", true);
        passwords.put(custId, string(p, "password"));
        JsonObject result = new JsonObject();
        result.addProperty("message", "Password saved");
        return result;
    }

    /** Signs in with the user name, e-mail or phone number and the password of a profile. */
    private JsonElement signIn(JsonElement params) {
        JsonObject p = object(params);
        String login = string(p, "login");
        String phone = phone(login);
        for (JsonObject profile : profiles.values()) {
            long custId = profile.get("custId").getAsLong();
            for (String field : List.of("username", "email", "phoneNumber")) {
                if (login != null && (login.equalsIgnoreCase(string(profile, field)) || field.equals("phoneNumber") && !phone.isEmpty() && phone.equals(string(profile, field)))
                        && passwords.containsKey(custId) && passwords.get(custId).equals(string(p, "password"))) {
                    unlinked.remove(string(p, "deviceId"));
                    return profile.deepCopy();
                }
            }
        }
        return error("Wrong user name or password");
    }

    private JsonElement connectSocial(JsonElement params) {
        JsonObject p = object(params);
        JsonObject profile = profiles.get(custId(p));
        if (profile == null) {
            return error("Profile not found");
        }
        String provider = string(p, "provider");
        socialAccounts.put(provider + ":" + socialIdentity(p), custId(p));
        if (p.has("userId")) {
            profile.addProperty("FACEBOOK".equals(provider) ? "facebookUID" : "googleUID", string(p, "userId"));
        } else {
            JsonArray connected = profile.has("connectedOAuthProviders") ? profile.getAsJsonArray("connectedOAuthProviders") : new JsonArray();
            connected.remove(p.get("provider"));
            connected.add(provider);
            profile.add("connectedOAuthProviders", connected);
        }
        return profile.deepCopy();
    }

    private JsonElement disconnectSocial(JsonElement params) {
        JsonObject p = object(params);
        JsonObject profile = profiles.get(custId(p));
        if (profile == null) {
            return error("Profile not found");
        }
        String provider = string(p, "provider");
        socialAccounts.values().removeIf(id -> id == custId(p));
        if (p.has("userId")) {
            profile.remove("FACEBOOK".equals(provider) ? "facebookUID" : "googleUID");
        } else if (profile.has("connectedOAuthProviders")) {
            profile.getAsJsonArray("connectedOAuthProviders").remove(p.get("provider"));
        }
        return new JsonObject();
    }

    /** The profile connected to the social account, or a result code saying there is none. */
    private JsonElement socialSignIn(JsonElement params) {
        JsonObject p = object(params);
        String provider = string(p, "provider");
        Long custId = socialAccounts.get(provider + ":" + socialIdentity(p));
        JsonObject result = new JsonObject();
        if (custId != null && profiles.containsKey(custId)) {
            result.addProperty("resultCode", "OK");
            result.add("profile", profiles.get(custId).deepCopy());
            unlinked.remove(string(p, "deviceId"));
        } else {
            if (!p.has("userId")) {
                unlinked.put(string(p, "deviceId"), provider + ":" + socialIdentity(p));
            }
            result.addProperty("resultCode", !p.has("userId") ? "NO_PROFILE_CONNECTED"
                    : "FACEBOOK".equals(provider) ? "NO_PROFILE_CONNECTED_TO_THIS_FACEBOOK" : "NO_PROFILE_CONNECTED_TO_THIS_GOOGLE");
        }
        return result;
    }

    /** Adds the company account to the customer's payments, as the default one when asked. */
    private JsonElement addCompanyAccount(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        if (bool(p, "setDefault")) {
            payments.stream().filter(payment -> payment.get("custId").getAsLong() == custId).forEach(payment -> payment.addProperty("isDefault", false));
        }
        JsonObject account = new JsonObject();
        account.addProperty("paymentId", payments.stream().mapToLong(payment -> payment.get("paymentId").getAsLong()).max().orElse(0) + 1);
        account.addProperty("custId", custId);
        account.addProperty("paymentType", "CH");
        account.addProperty("displayStr", string(p, "accountId"));
        JsonObject mobileAccount = accounts.mobileAccount(string(p, "accountId"));
        account.add("compId", mobileAccount.get("compId"));
        account.addProperty("jsonObj", mobileAccount.toString());
        account.addProperty("isDefault", bool(p, "setDefault"));
        payments.add(account);
        return new JsonObject();
    }

    /** The user id sent, or the subject ("sub") of the identity token sent. */
    private static String socialIdentity(JsonObject p) {
        if (p.has("userId")) {
            return string(p, "userId");
        }
        String token = string(p, "token");
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return string(claims, "sub");
        }
        return token;
    }

    /** A phone number as the app keeps it: its digits, with a leading + (null stays null). */
    private static String phone(String number) {
        return number == null ? null : number.replaceAll("(?!^\\+)\\D", "");
    }

    /** An amount rounded to cents. */
    static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * One page of the customer's jobs: up to "count" requested before "beforeDtm" (all when it is
     * missing), newest first; only the ones being served with "activeOnly".
     */
    private JsonElement jobList(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        Date before = date(p.get("beforeDtm"));
        boolean activeOnly = p.has("activeOnly") && p.get("activeOnly").getAsBoolean();
        JsonArray list = new JsonArray();
        jobs.stream()
                .filter(job -> job.get("custId").getAsLong() == custId)
                .filter(job -> before == null || date(job.get("reqDatetime")).before(before))
                .filter(job -> !activeOnly || ACTIVE.contains(string(job, "status")))
                .sorted(Comparator.comparing((JsonObject job) -> date(job.get("reqDatetime"))).reversed())
                .limit(p.get("count").getAsInt())
                .forEach(job -> list.add(job.deepCopy()));
        JsonObject result = new JsonObject();
        result.add("jobList", list);
        return result;
    }

    /** The customer's feedback, newest first. */
    private JsonElement mobileFeedbackList(JsonElement params) {
        long custId = custId(object(params));
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        JsonArray list = new JsonArray();
        for (int i = mobileFeedback.size() - 1; i >= 0; i--) {
            if (mobileFeedback.get(i).get("custId").getAsLong() == custId) {
                list.add(mobileFeedback.get(i).deepCopy());
            }
        }
        JsonObject result = new JsonObject();
        result.add("mobileFeedbackList", list);
        return result;
    }

    /** Keeps the feedback as sent, with an id and the time it came; answers with it. */
    private JsonElement saveMobileFeedback(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("feedbackId", mobileFeedback.stream().mapToInt(f -> f.get("feedbackId").getAsInt()).max().orElse(0) + 1);
        feedback.addProperty("custId", custId);
        feedback.addProperty("feedbackType", string(p, "feedbackType"));
        feedback.addProperty("feedbackText", string(p, "feedbackText"));
        feedback.add("createdDtm", GSON.toJsonTree(new Date()));
        mobileFeedback.add(feedback);
        return feedback.deepCopy();
    }

    /** Every affiliate with the customer's choice for it. */
    private JsonElement custAffPref(JsonElement params) {
        long custId = custId(object(params));
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        Map<Integer, Boolean> chosen = custAffPrefs.getOrDefault(custId, Map.of());
        JsonArray items = new JsonArray();
        for (JsonObject affiliate : affiliates) {
            JsonObject item = affiliate.deepCopy();
            item.addProperty("useAffiliate", chosen.getOrDefault(affiliate.get("affiliateId").getAsInt(), true));
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("affiliateCustPrefItems", items);
        return result;
    }

    /** Keeps the customer's choice for each affiliate sent. */
    private JsonElement saveCustAffPref(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        Map<Integer, Boolean> chosen = custAffPrefs.computeIfAbsent(custId, id -> new HashMap<>());
        for (JsonElement e : p.getAsJsonArray("affiliateCustPrefItems")) {
            chosen.put(e.getAsJsonObject().get("affiliateId").getAsInt(), e.getAsJsonObject().get("useAffiliate").getAsBoolean());
        }
        return new JsonObject();
    }

    /** Accepts a company account it holds, with its password. */
    private JsonElement checkCompanyAccount(JsonElement params) {
        JsonObject p = object(params);
        for (JsonObject account : companyAccounts) {
            if (account.get("accountId").getAsString().equalsIgnoreCase(string(p, "accountId"))
                    && account.get("password").getAsString().equals(string(p, "password"))) {
                return new JsonObject();
            }
        }
        return error("No charge account matches this number and password");
    }

    private JsonElement job(JsonElement params) {
        JsonObject job = findJob(object(params));
        if (job == null) {
            return error("Job not found");
        }
        JsonObject result = new JsonObject();
        result.add("job", job.deepCopy());
        return result;
    }

    /**
     * Keeps the rating (1 to 5 stars), comment and tip of a dropped-off job rated for the first
     * time. The tip is "gratuityAmt", else "gratuityPct" (a fraction) of base fare plus extras,
     * rounded to cents; it is added to the fare's total.
     */
    private JsonElement rateTrip(JsonElement params) {
        JsonObject p = object(params);
        JsonObject job = findJob(p);
        if (job == null) {
            return error("Job not found");
        }
        if (!"DROPPED_OFF".equals(string(job, "status"))) {
            return error("Only a finished ride can be rated");
        }
        if (job.has("rating") && job.get("rating").getAsInt() > 0) {
            return error("The ride is already rated");
        }
        int rating = p.has("rating") ? p.get("rating").getAsInt() : 0;
        if (rating < 1 || rating > 5) {
            return error("A rating is 1 to 5 stars");
        }
        JsonObject fare = job.has("fare") ? job.getAsJsonObject("fare") : new JsonObject();
        double tip = p.has("gratuityAmt") ? p.get("gratuityAmt").getAsDouble()
                : cents((number(fare, "baseFare") + number(fare, "miscAmount"))
                * (p.has("gratuityPct") ? p.get("gratuityPct").getAsDouble() : 0));
        fare.addProperty("gratuity", tip);
        fare.addProperty("total", cents(number(fare, "total") + tip));
        job.add("fare", fare);
        job.addProperty("rating", rating);
        job.addProperty("ratingComment", string(p, "comment"));
        JsonObject result = new JsonObject();
        result.add("job", job.deepCopy());
        return result;
    }

    /**
     * Keeps the trip sent ("job") as a new job of the customer, looking for a driver: its addresses,
     * car class, payment, misc charges and coupon, with the fare of its car class by the company's
     * fare rules (none when it has no drop-off or class).
     */
    private JsonElement requestCar(JsonElement params) {
        JsonObject p = object(params);
        long custId = custId(p);
        if (!profiles.containsKey(custId)) {
            return error("Profile not found");
        }
        JsonObject trip = p.has("job") && p.get("job").isJsonObject() ? p.getAsJsonObject("job") : new JsonObject();
        JsonArray addresses = trip.has("addrList") ? trip.getAsJsonArray("addrList") : new JsonArray();
        if (addresses.size() == 0 || !addresses.get(0).isJsonObject()) {
            return error("Please set the pick-up address");
        }
        JsonObject job = new JsonObject();
        job.addProperty("jobId", jobs.stream().mapToInt(j -> j.get("jobId").getAsInt()).max().orElse(0) + 1);
        job.addProperty("custId", custId);
        job.addProperty("status", "LOOKING_FOR_A_DRIVER");
        job.add("reqDatetime", GSON.toJsonTree(new Date()));
        for (String key : List.of("compId", "passengers", "luggage", "addrList", "carClass", "accountDisplayId", "payment",
                "miscChargeList", "accessMiscChargeList", "coupon")) {
            if (trip.has(key)) {
                job.add(key, trip.get(key).deepCopy());
            }
        }
        JsonObject fare = booking.fare(job);
        if (fare != null) {
            job.add("fare", fare);
        }
        jobs.add(job);
        JsonObject result = new JsonObject();
        result.add("job", job.deepCopy());
        return result;
    }

    /** Cancels the customer's job that is not picked up yet. */
    private JsonElement cancelTrip(JsonElement params) {
        JsonObject job = findJob(object(params));
        if (job == null) {
            return error("Job not found");
        }
        if (Set.of("PICKED_UP", "DROPPED_OFF", "CANCELLED").contains(string(job, "status"))) {
            return error("This ride can no longer be cancelled");
        }
        job.addProperty("status", "CANCELLED");
        job.remove("jobInfo");
        JsonObject result = new JsonObject();
        result.add("job", job.deepCopy());
        return result;
    }

    /** Driving minutes of each car to the place: 2 a kilometre in a straight line, at least 1. */
    private JsonElement etaMatrix(JsonElement params) {
        JsonObject p = object(params);
        JsonArray list = new JsonArray();
        JsonElement cars = p.get("carList");
        if (cars != null && cars.isJsonArray()) {
            for (JsonElement e : cars.getAsJsonArray()) {
                JsonObject car = e.getAsJsonObject();
                double km = distanceKm(number(p, "lat"), number(p, "lon"), number(car, "lat"), number(car, "lon"));
                JsonObject eta = new JsonObject();
                eta.add("carId", car.get("carId"));
                eta.addProperty("timeMin", Math.max(1, (int) Math.ceil(km * 2)));
                list.add(eta);
            }
        }
        JsonObject result = new JsonObject();
        result.add("carETAList", list);
        return result;
    }

    // --- helpers ---

    /** The request's job ("jobId") of the request's customer, or null. */
    private JsonObject findJob(JsonObject p) {
        long custId = custId(p);
        JsonElement jobId = p.get("jobId");
        for (JsonObject job : jobs) {
            if (job.get("custId").getAsLong() == custId && jobId != null && job.get("jobId").getAsLong() == jobId.getAsLong()) {
                return job;
            }
        }
        return null;
    }

    static double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject languageInfo(JsonObject language) {
        JsonObject info = new JsonObject();
        info.add("code", language.get("code").deepCopy());
        info.add("name", language.get("name").deepCopy());
        info.add("version", language.get("version").deepCopy());
        return info;
    }

    private static byte[] iconBytes(String name) {
        try (InputStream in = RpcMethods.class.getResourceAsStream(RESOURCES + "icons/" + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject error(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("error", text);
        return result;
    }

    /** The params as an object; anything else (a string, null) as an empty one. */
    private static JsonObject object(JsonElement params) {
        return params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A date as the app's Gson writes it, or ISO 8601 (the seed); null when missing. */
    private static Date date(JsonElement e) {
        return e == null || e.isJsonNull() ? null : GSON.fromJson(e, Date.class);
    }

    /** custId of the request; 0 (no such profile) when missing. */
    static long custId(JsonObject o) {
        JsonElement e = o.get("custId");
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
