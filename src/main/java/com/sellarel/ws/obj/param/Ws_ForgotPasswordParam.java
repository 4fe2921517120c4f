package com.sellarel.ws.obj.param;

/**
 * Asks the service to send a password-restore link to the profile found by user name, e-mail or
 * phone number.
 */
public class Ws_ForgotPasswordParam {
    public enum RestorType {
        BY_USERNAME, BY_EMAIL, BY_PHONE_NUMBER
    }

    private String deviceId;
    private String value;
    private RestorType restorType;

    public Ws_ForgotPasswordParam(String deviceId, String value, RestorType restorType) {
        this.deviceId = deviceId;
        this.value = value;
        this.restorType = restorType;
    }
}
