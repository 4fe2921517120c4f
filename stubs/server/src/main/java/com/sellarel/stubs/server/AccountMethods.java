// Stand-in for the app's web service: the company accounts and their checks.
package com.sellarel.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.sellarel.stubs.server.RpcMethods.bool;
import static com.sellarel.stubs.server.RpcMethods.error;
import static com.sellarel.stubs.server.RpcMethods.string;

/**
 * The company accounts (seed-accounts.json) and the account checks of the account wizard: the
 * validation steps of an account, codes sent for it to an e-mail, phone number or employee, and
 * sign-in with such a code, which makes the account the profile's default payment. A new customer
 * gets a verification code instead, which a profile created with the account presents.
 */
class AccountMethods {
    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<Long, JsonObject> profiles;
    private final RpcMethods.Handler addCompanyAccount;
    /** "accountDispId|contact" (or "accountDispId|emp:employeeId") to the code sent there. */
    private final Map<String, String> codes = new HashMap<>();
    /** Verification code of a new customer to the account it was given for. */
    private final Map<String, String> verified = new HashMap<>();
    private final Random random = new Random();

    AccountMethods(JsonObject seed, Map<Long, JsonObject> profiles, RpcMethods.Handler addCompanyAccount) {
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            accounts.add(e.getAsJsonObject());
        }
        this.profiles = profiles;
        this.addCompanyAccount = addCompanyAccount;
    }

    /** The account whose id or name is typed; several matches answer with their list. */
    JsonElement verificationTypes(JsonElement params) {
        String typed = string(params.getAsJsonObject(), "acctId");
        JsonArray matches = new JsonArray();
        for (JsonObject account : accounts) {
            if (typed != null && (typed.trim().equalsIgnoreCase(string(account, "accountDispId")) || typed.trim().equalsIgnoreCase(string(account, "acctName")))) {
                JsonObject listed = new JsonObject();
                for (String key : List.of("acctName", "accountDispId", "compId")) {
                    listed.add(key, account.get(key));
                }
                matches.add(listed);
            }
        }
        JsonObject result = new JsonObject();
        if (matches.size() == 0) {
            return error("Account not found");
        }
        if (matches.size() > 1) {
            result.addProperty("errorType", "MORE_THEN_ONE_ACCOUNT_FOUND_DURING_VALIDATION_PROCESS");
            result.add("accounts", matches);
            return result;
        }
        JsonObject account = account(string(matches.get(0).getAsJsonObject(), "accountDispId"), null);
        result.addProperty("acctId", string(account, "accountDispId"));
        result.addProperty("compId", string(account, "compId"));
        result.add("accountValidationTypes", account.get("accountValidationTypes"));
        result.add("employeeValidationTypes", account.has("employeeValidationTypes") ? account.get("employeeValidationTypes") : new JsonArray());
        result.addProperty("passwordNA", account.has("passwordNA") && account.get("passwordNA").getAsBoolean());
        return result;
    }

    /** A code for the account to the chosen profile, or to the e-mail (of the account's domains) and phone number. */
    JsonElement verifyByEmailPhoneNum(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        JsonObject account = account(string(p, "acctId"), string(p, "compId"));
        if (account == null) {
            return error("Account not found");
        }
        String email = string(p, "email");
        if (!chosen(p) && email != null && account.has("emailDomains")
                && !account.getAsJsonArray("emailDomains").contains(new com.google.gson.JsonPrimitive(email.substring(email.indexOf('@') + 1).toLowerCase()))) {
            return error("The email is not of the company's domain");
        }
        return sendCode(string(account, "accountDispId"), p, email, string(p, "phoneNum"), null);
    }

    /** A code for the account to the employee of that id, or to the chosen profile. */
    JsonElement verifyByEmployeeId(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        JsonObject account = account(string(p, "acctId"), string(p, "compId"));
        JsonObject employee = employee(account, string(p, "employeeId"));
        if (employee == null) {
            return error("Employee id not found");
        }
        return sendCode(string(account, "accountDispId"), p, string(employee, "email"), string(employee, "phoneNum"), string(employee, "employeeId"));
    }

    private JsonElement sendCode(String accountId, JsonObject p, String email, String phoneNum, String employeeId) {
        JsonObject result = new JsonObject();
        if (!chosen(p)) {
            List<JsonObject> found = profilesOf(email, phoneNum);
            if (found.size() > 1) {
                JsonArray list = new JsonArray();
                for (JsonObject profile : found) {
                    JsonObject obj = new JsonObject();
                    obj.add("custId", profile.get("custId"));
                    obj.addProperty("name", string(profile, "nameFirst") + " " + string(profile, "nameLast"));
                    obj.add("email", profile.get("email"));
                    obj.add("phoneNum", profile.get("phoneNumber"));
                    list.add(obj);
                }
                result.addProperty("verificationCodeSent", false);
                result.add("profileList", list);
                return result;
            }
        } else {
            email = string(p.getAsJsonObject("verification"), "email");
            phoneNum = string(p.getAsJsonObject("verification"), "phoneNum");
        }
        String code = String.format("%04d", random.nextInt(10000));
        for (String contact : employeeId != null ? new String[]{"emp:" + employeeId} : new String[]{email, phoneNum}) {
            if (contact != null && !contact.isEmpty()) {
                codes.put(accountId + "|" + contact.toLowerCase(), code);
            }
        }
        result.addProperty("verificationCodeSent", true);
        return result;
    }

    /**
     * Signs in with the code sent for the account: the chosen or only profile with these contacts
     * gets the account as its default payment. An employee without a profile, or an e-mail checked
     * for its domain, gets a verification code for a new profile instead.
     */
    JsonElement signIn(JsonElement params) {
        JsonObject p = params.getAsJsonObject();
        JsonObject account = account(string(p, "acctId"), string(p, "compId"));
        if (account == null) {
            return error("Account not found");
        }
        String accountId = string(account, "accountDispId");
        String employeeId = string(p, "employeeId");
        JsonObject employee = employee(account, employeeId);
        String email = employee != null ? string(employee, "email") : string(p, "email");
        String phoneNum = employee != null ? string(employee, "phoneNum") : string(p, "phoneNum");
        boolean matched = false;
        for (String contact : employee != null ? new String[]{"emp:" + employeeId} : new String[]{email, phoneNum}) {
            String key = contact == null ? null : accountId + "|" + contact.toLowerCase();
            if (key != null && codes.containsKey(key) && codes.get(key).equals(string(p, "code"))) {
                codes.remove(key);
                matched = true;
            }
        }
        if (!matched) {
            return error("Wrong activation code");
        }
        JsonObject result = new JsonObject();
        boolean domainCheck = employee == null && phoneNum == null;
        long custId = p.has("custId") ? p.get("custId").getAsLong() : 0;
        JsonObject profile = profiles.containsKey(custId) ? profiles.get(custId) : single(profilesOf(email, null));
        profile = profile != null ? profile : single(profilesOf(null, phoneNum));
        if (profile != null && !domainCheck) {
            JsonObject payment = new JsonObject();
            payment.add("custId", profile.get("custId"));
            payment.addProperty("accountId", accountId);
            payment.addProperty("setDefault", true);
            addCompanyAccount.call(payment);
            result.add("profile", profile.deepCopy());
            return result;
        }
        if (employee == null && !domainCheck) {
            return error("No profile found for " + (phoneNum != null ? phoneNum : email));
        }
        String verification = String.format("AV%06d", random.nextInt(1000000));
        verified.put(verification, accountId);
        result.addProperty("acctVrfctCd", verification);
        return result;
    }

    /**
     * A new profile sent with the account and its verification code, or with an account that has
     * no password, gets the account as its default payment.
     */
    void onProfileCreated(long custId, JsonObject sent) {
        String accountId = string(sent, "acctDispName");
        String verification = string(sent, "acctVrfctCd");
        JsonObject account = account(accountId, null);
        if (accountId != null && (verification != null && accountId.equals(verified.get(verification))
                || verification == null && account != null && bool(account, "passwordNA"))) {
            verified.remove(verification);
            JsonObject payment = new JsonObject();
            payment.addProperty("custId", custId);
            payment.addProperty("accountId", accountId);
            payment.addProperty("setDefault", true);
            addCompanyAccount.call(payment);
        }
    }

    /** The account as the app lists it ({"account": ...}), with what it asks for with each ride. */
    JsonElement info(JsonElement params) {
        JsonObject result = new JsonObject();
        result.add("account", mobileAccount(string(params.getAsJsonObject(), "acctId")));
        return result;
    }

    /** A charge account the customer may use; one not held here is listed by its id alone. */
    JsonObject mobileAccount(String accountId) {
        JsonObject account = account(accountId, null);
        JsonObject listed = new JsonObject();
        listed.addProperty("acctName", account != null ? string(account, "acctName") : accountId);
        listed.addProperty("accountDispId", account != null ? string(account, "accountDispId") : accountId);
        listed.addProperty("compId", account != null ? string(account, "compId") : null);
        listed.addProperty("chargeAccount", true);
        listed.addProperty("activeForUser", true);
        listed.add("reqs", account != null && account.has("reqs") ? account.get("reqs").deepCopy() : new JsonArray());
        return listed;
    }

    /** The code last sent for the account to the contact (e-mail, phone number or employee id). */
    String code(String accountId, String contact) {
        String code = codes.get(accountId + "|" + contact.toLowerCase());
        return code != null ? code : codes.get(accountId + "|emp:" + contact.toLowerCase());
    }

    private JsonObject account(String accountId, String compId) {
        for (JsonObject account : accounts) {
            if (string(account, "accountDispId").equalsIgnoreCase(accountId) && (compId == null || compId.equals(string(account, "compId")))) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject employee(JsonObject account, String employeeId) {
        if (account == null || employeeId == null || !account.has("employees")) return null;
        for (JsonElement e : account.getAsJsonArray("employees")) {
            if (employeeId.trim().equalsIgnoreCase(string(e.getAsJsonObject(), "employeeId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the request names the profile chosen from a list. */
    private static boolean chosen(JsonObject p) {
        return p.has("verification") && p.get("verification").isJsonObject();
    }

    private static JsonObject single(List<JsonObject> found) {
        return found.size() == 1 ? found.get(0) : null;
    }

    private List<JsonObject> profilesOf(String email, String phoneNum) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject profile : profiles.values()) {
            if (email != null && email.equalsIgnoreCase(string(profile, "email")) || phoneNum != null && phoneNum.equals(string(profile, "phoneNumber"))) {
                found.add(profile);
            }
        }
        return found;
    }
}
