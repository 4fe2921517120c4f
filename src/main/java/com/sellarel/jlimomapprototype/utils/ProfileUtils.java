/*
 * Wraps the profile-related service methods. Each public method packs its arguments, usually with
 * the device id, into params and calls WsCall.call with a service method name and a result class.
 * It then maps the parsed result onto one of the nested callback interfaces. The small nested
 * result classes exist only to hold the extra fields an answer carries, which are unpacked before
 * the caller sees them. Several public entry points share one private helper and service method
 * each: connect, disconnect, verifyAccount and accountSignIn. No state is kept between calls.
 */
package com.sellarel.jlimomapprototype.utils;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.OAuthProviderType;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.payment.account.Ws_VerifyAccountByEmailPhoneNumDomainResult;
import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileSignInFBResult;
import com.sellarel.ws.obj.profile.Ws_ProfileSignInGoogleResult;
import com.sellarel.ws.obj.profile.Ws_ProfileSignInOAuthResult;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.List;

/**
 * The service's profile calls: look-up, save, activation, password, and the social sign-in,
 * connect and disconnect calls, and the company-account checks of the account wizard.
 */
public class ProfileUtils {
    public interface CheckProfileInfoCallback {
        void onSuccess(Ws_Profile profileInfo);

        void onError(String message);
    }

    /**
     * errorType is null when the call ends through the one-argument onError of WsCall.Callback, so
     * implementations must accept a null type.
     */
    public interface SaveProfileCallback {
        void onSuccess(Ws_Profile profile, String serverMessage);

        void onError(String message, Ws_Base.ErrorType errorType);
    }

    public interface ActivateProfileCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Both flags are copied straight from ActivationState. errorType follows the same null rule as
     * SaveProfileCallback.
     */
    public interface ReqProfileActivationCallback {
        void onSuccess(boolean isActive, boolean activationCodeSent);

        void onError(String message, Ws_Base.ErrorType errorType);
    }

    /**
     * message is the text the service answers with, taken from MessageResult.
     */
    public interface SaveUsernamePasswordCallback {
        void onSuccess(String message);

        void onError(String message);
    }

    /**
     * Shared by all three connect entry points, which all end in the ConnectSocial call and hand
     * back the updated profile.
     */
    public interface ConnectProfileCallback {
        void onSuccess(Ws_Profile profile);

        void onError(String message);
    }

    /**
     * result is the bare Ws_Base that the DisconnectSocial answer is parsed into.
     */
    public interface DisconnectProfileCallback {
        void onSuccess(Ws_Base result);

        void onError(String message);
    }

    /**
     * The three sign-in callbacks each receive their own result class, although all three calls go
     * to the same SocialSignIn method.
     */
    public interface ProfileSignInFBCallback {
        void onSuccess(Ws_ProfileSignInFBResult result);

        void onError(String message);
    }

    public interface ProfileSignInGoogleCallback {
        void onSuccess(Ws_ProfileSignInGoogleResult result);

        void onError(String message);
    }

    public interface ProfileSingleSignInCallback {
        void onSuccess(Ws_ProfileSignInOAuthResult result);

        void onError(String message);
    }

    /**
     * accounts is filled only when an otherwise successful answer carries an error type. On the
     * onError paths it is null, and errorType may be null too.
     */
    public interface GetAcctVerificationTypesCallback {
        void onSuccess(Ws_AccountValidationTypes acctVerificationTypes);

        void onError(String errorMsg, List<Ws_MobileAccount> accounts, Ws_Base.ErrorType errorType);
    }

    /**
     * Shared by the three verification methods, which all go through verifyAccount.
     */
    public interface VerifyAccountByEmailPhoneNumDomainCallback {
        void onSuccess(Ws_VerifyAccountByEmailPhoneNumDomainResult result);

        void onError(String errorMsg);
    }

    /**
     * Receives only the profile; the code in AccountSignInResult is dropped before this callback
     * runs.
     */
    public interface AccountSignInEmailPhoneNumCallback {
        void onSuccess(Ws_Profile profile);

        void onError(String errorMsg);
    }

    public interface AccountCodeCallback {
        /**
         * The customer's profile when one is known, else the code a new profile is created with.
         */
        void onSuccess(Ws_Profile profile, String acctVrfctCd);

        void onError(String errorMsg);
    }

    /**
     * Extends the validation types so that a single parse carries both the types and any accounts
     * that matched.
     */
    static class AcctVerificationTypesResult extends Ws_AccountValidationTypes {
        List<Ws_MobileAccount> accounts;
    }

    /**
     * Holds both fields of the AccountSignIn answer. They are passed on unchecked, so either may
     * be null.
     */
    static class AccountSignInResult extends Ws_Base {
        Ws_Profile profile;
        String acctVrfctCd;
    }

    /**
     * The saved profile and the service's message about it, split into the two arguments of
     * SaveProfileCallback.
     */
    static class SaveProfileResult extends Ws_Base {
        Ws_Profile profile;
        String serverMessage;
    }

    /**
     * The two flags that reqProfileActivation unpacks into its callback.
     */
    static class ActivationState extends Ws_Base {
        boolean isActive;
        boolean activationCodeSent;
    }

    static class MessageResult extends Ws_Base {
        String message;
    }

    /**
     * Sends deviceId and custId as a Ws_GetProfileInfoParam rather than a params list. The answer
     * is parsed directly into Ws_Profile.
     */
    public static void getProfileInfo(Context context, int custId, final CheckProfileInfoCallback callback) {
        Ws_GetProfileInfoParam params = new Ws_GetProfileInfoParam(DeviceUtils.getDeviceId(context), custId);
        WsCall.call("ProfileInfo", params, Ws_Profile.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * Creates the profile on the service when its custId is not positive, else updates it.
     */
    public static void saveProfile(Context context, Ws_Profile profile, String password, final SaveProfileCallback callback) {
        // The password travels beside the profile as its own parameter, not inside the profile
        // object.
        WsCall.call("SaveProfile", params("deviceId", DeviceUtils.getDeviceId(context), "profile", profile, "password", password),
                SaveProfileResult.class, new WsCall.Callback<SaveProfileResult>() {
                    @Override
                    public void onSuccess(SaveProfileResult result) {
                        callback.onSuccess(result.profile, result.serverMessage);
                    }

                    @Override
                    public void onError(String message) {
                        // No error type is known on this path, so null is passed on.
                        callback.onError(message, null);
                    }

                    @Override
                    public void onError(String message, Ws_Base.ErrorType errorType) {
                        // The service's error type is passed through unchanged.
                        callback.onError(message, errorType);
                    }
                });
    }

    /**
     * Asks whether the profile is active; for one that is not, the service sends an activation code.
     */
    public static void reqProfileActivation(Context context, Ws_Profile profile, final ReqProfileActivationCallback callback) {
        // Only the profile's custId is sent; no other profile field is used.
        WsCall.call("ReqProfileActivation", params("deviceId", DeviceUtils.getDeviceId(context), "custId", profile.getCustId()),
                ActivationState.class, new WsCall.Callback<ActivationState>() {
                    @Override
                    public void onSuccess(ActivationState result) {
                        callback.onSuccess(result.isActive, result.activationCodeSent);
                    }

                    @Override
                    public void onError(String message) {
                        // As in saveProfile, the one-argument error path reports a null error
                        // type.
                        callback.onError(message, null);
                    }

                    @Override
                    public void onError(String message, Ws_Base.ErrorType errorType) {
                        callback.onError(message, errorType);
                    }
                });
    }

    public static void activateProfile(Context context, Ws_Profile profile, String code, final ActivateProfileCallback callback) {
        // Success carries no data: the parsed Ws_Base is ignored and only onSuccess() is called.
        WsCall.call("ActivateProfile", params("deviceId", DeviceUtils.getDeviceId(context), "custId", profile.getCustId(), "code", code),
                Ws_Base.class, WsCall.callback(result -> callback.onSuccess(), callback::onError));
    }

    public static void saveUsernamePassword(Context context, Ws_Profile profile, String login, String password, String preEnteredPassword,
                                            final SaveUsernamePasswordCallback callback) {
        // preEnteredPassword is sent alongside the new login and password. On success the
        // service's message is handed back.
        WsCall.call("SaveUsernamePassword", params("deviceId", DeviceUtils.getDeviceId(context), "custId", profile.getCustId(),
                "login", login, "password", password, "preEnteredPassword", preEnteredPassword),
                MessageResult.class, WsCall.callback(result -> callback.onSuccess(result.message), callback::onError));
    }

    /**
     * context is not used. The Facebook and Google variants send the provider's user id under
     * userId.
     */
    public static void ConnectFB2Cust(Context context, String deviceId, int custId, String fbUserId, ConnectProfileCallback callback) {
        connect(params("deviceId", deviceId, "custId", custId, "provider", OAuthProviderType.FACEBOOK, "userId", fbUserId), callback);
    }

    public static void ConnectGoogle2Cust(Context context, String deviceId, int custId, String googleUserId, ConnectProfileCallback callback) {
        connect(params("deviceId", deviceId, "custId", custId, "provider", OAuthProviderType.GOOGLE, "userId", googleUserId), callback);
    }

    /**
     * This generic form sends an OAuth token instead of a user id, for whichever provider is
     * given.
     */
    public static void ConnectSocial2Cust(String deviceId, int custId, String token, OAuthProviderType provider, ConnectProfileCallback callback) {
        connect(params("deviceId", deviceId, "custId", custId, "provider", provider, "token", token), callback);
    }

    /**
     * Every connect variant meets here, so the single service method ConnectSocial handles all
     * providers.
     */
    private static void connect(Object params, final ConnectProfileCallback callback) {
        WsCall.call("ConnectSocial", params, Ws_Profile.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * As with connecting, context is unused and the uid is sent under userId.
     */
    public static void DisconnectFBFromCust(Context context, String deviceId, int custId, String fbUid, DisconnectProfileCallback callback) {
        disconnect(params("deviceId", deviceId, "custId", custId, "provider", OAuthProviderType.FACEBOOK, "userId", fbUid), callback);
    }

    public static void DisconnectGoogleFromCust(Context context, String deviceId, int custId, String googleUid, DisconnectProfileCallback callback) {
        disconnect(params("deviceId", deviceId, "custId", custId, "provider", OAuthProviderType.GOOGLE, "userId", googleUid), callback);
    }

    /**
     * Here token comes before custId in the parameter list, unlike ConnectSocial2Cust, so
     * arguments must be passed in this order.
     */
    public static void disconnectOAuthFromCust(String deviceId, String token, int custId, OAuthProviderType provider, DisconnectProfileCallback callback) {
        disconnect(params("deviceId", deviceId, "custId", custId, "provider", provider, "token", token), callback);
    }

    /**
     * Every disconnect variant ends in DisconnectSocial, whose answer is parsed as a bare Ws_Base.
     */
    private static void disconnect(Object params, final DisconnectProfileCallback callback) {
        WsCall.call("DisconnectSocial", params, Ws_Base.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * context is unused. The provider's user id is sent, and the SocialSignIn answer is parsed
     * into the Facebook result class.
     */
    public static void ProfileSignInFacebook(Context context, String deviceId, String fbUserId, int custId, final ProfileSignInFBCallback callback) {
        WsCall.call("SocialSignIn", params("deviceId", deviceId, "custId", custId, "provider", OAuthProviderType.FACEBOOK, "userId", fbUserId),
                Ws_ProfileSignInFBResult.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    public static void ProfileSignInGoogle(Context context, String deviceId, String googleUserId, int custId, final ProfileSignInGoogleCallback callback) {
        WsCall.call("SocialSignIn", params("deviceId", deviceId, "custId", custId, "provider", OAuthProviderType.GOOGLE, "userId", googleUserId),
                Ws_ProfileSignInGoogleResult.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * Token-based sign-in for any provider; the answer is parsed into the OAuth result class.
     */
    public static void profileSingleSignIn(String deviceId, String token, int custId, OAuthProviderType provider, final ProfileSingleSignInCallback callback) {
        WsCall.call("SocialSignIn", params("deviceId", deviceId, "custId", custId, "provider", provider, "token", token),
                Ws_ProfileSignInOAuthResult.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * The validation steps of the company's account; several accounts that match the id come back
     * as an error of type MORE_THEN_ONE_ACCOUNT_FOUND_DURING_VALIDATION_PROCESS with their list.
     */
    public static void getAcctVerificationTypes(String compId, String acctId, final GetAcctVerificationTypesCallback callback) {
        // Only the company and account ids are sent; this call sends no device id.
        WsCall.call("AcctVerificationTypes", params("compId", compId, "acctId", acctId), AcctVerificationTypesResult.class,
                new WsCall.Callback<AcctVerificationTypesResult>() {
                    @Override
                    public void onSuccess(AcctVerificationTypesResult result) {
                        // The error check runs on the parsed answer, not on the call. When any
                        // error type is set, onError receives the type's enum name as its message
                        // together with the accounts list; otherwise the whole result goes to
                        // onSuccess.
                        if (result.getErrorType() != null) {
                            callback.onError(result.getErrorType().name(), result.accounts, result.getErrorType());
                        } else {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Errors from the call itself carry no accounts and no error type.
                        callback.onError(message, null, null);
                    }

                    @Override
                    public void onError(String message, Ws_Base.ErrorType errorType) {
                        callback.onError(message, null, errorType);
                    }
                });
    }

    /**
     * Checks the customer's e-mail (against the account's e-mail domains) or phone number for the
     * account and sends a code to it, or answers the profiles to choose from first.
     */
    public static void verifyAccountByEmailPhoneNumDomain(Context context, String acctDispId, String compId, String email, String phoneNum,
                                                          String deviceId, VerifyAccountByEmailPhoneNumDomainCallback callback) {
        // A null deviceId falls back to this device's id. The other two verification methods
        // always use the device's own id.
        verifyAccount("VerifyAccountByEmailPhoneNumDomain", params("deviceId", deviceId == null ? DeviceUtils.getDeviceId(context) : deviceId,
                "acctId", acctDispId, "compId", compId, "email", email, "phoneNum", phoneNum), callback);
    }

    /**
     * Sends the account's code to the chosen profile.
     */
    public static void verifyAccountByEmailPhoneNumDomain(Context context, String acctDispId, String compId, Ws_ProfileVerificationObj verification,
                                                          VerifyAccountByEmailPhoneNumDomainCallback callback) {
        // The chosen profile is sent as a verification object in place of e-mail and phone number.
        verifyAccount("VerifyAccountByEmailPhoneNumDomain", params("deviceId", DeviceUtils.getDeviceId(context),
                "acctId", acctDispId, "compId", compId, "verification", verification), callback);
    }

    /**
     * Checks the employee id for the account and sends a code to the employee, or to the chosen
     * profile when one is given.
     */
    public static void verifyAccountByEmployeeId(Context context, String compId, String acctId, String employeeId, Ws_ProfileVerificationObj verification,
                                                 VerifyAccountByEmailPhoneNumDomainCallback callback) {
        // employeeId and verification are both sent on every call, whichever of them is null.
        verifyAccount("VerifyAccountByEmployeeId", params("deviceId", DeviceUtils.getDeviceId(context),
                "compId", compId, "acctId", acctId, "employeeId", employeeId, "verification", verification), callback);
    }

    /**
     * All three verification entry points share this one result class and callback mapping; only
     * the service method name and the params differ.
     */
    private static void verifyAccount(String method, Object params, final VerifyAccountByEmailPhoneNumDomainCallback callback) {
        WsCall.call(method, params, Ws_VerifyAccountByEmailPhoneNumDomainResult.class,
                WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * Signs in with the code sent for the account to the e-mail or phone number; the account
     * becomes the profile's default payment.
     */
    public static void accountSignInEmailPhoneNum(Context context, String acctId, String email, String phoneNum, String activationCode, int custId,
                                                  final AccountSignInEmailPhoneNumCallback callback) {
        // The code is sent together with custId, and no company id is sent.
        accountSignIn(params("deviceId", DeviceUtils.getDeviceId(context), "acctId", acctId, "email", email, "phoneNum", phoneNum,
                "code", activationCode, "custId", custId), new AccountCodeCallback() {
            @Override
            public void onSuccess(Ws_Profile profile, String acctVrfctCd) {
                // Only the profile is passed on; acctVrfctCd from the answer is discarded.
                callback.onSuccess(profile);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Checks the code sent for the account to the e-mail (or to the employee of employeeId).
     */
    public static void accountSignInCode(String deviceId, String compId, String acctId, String email, String employeeId, String code, int custId,
                                         AccountCodeCallback callback) {
        // Unlike accountSignInEmailPhoneNum, this sends compId and employeeId, and the caller
        // receives both the profile and the code.
        accountSignIn(params("deviceId", deviceId, "compId", compId, "acctId", acctId, "email", email, "employeeId", employeeId,
                "code", code, "custId", custId), callback);
    }

    private static void accountSignIn(Object params, final AccountCodeCallback callback) {
        // Both sign-in variants use the AccountSignIn method. The result's profile and acctVrfctCd
        // go to onSuccess as they are, with no null check.
        WsCall.call("AccountSignIn", params, AccountSignInResult.class, WsCall.callback(result -> callback.onSuccess(result.profile, result.acctVrfctCd), callback::onError));
    }
}
