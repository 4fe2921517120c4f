package com.sellarel.ws.obj.profile;

import com.sellarel.ws.obj.Ws_Base;

/**
 * The answer to a sign-in: OK with the profile, or no profile connected to that identity.
 */
public class Ws_ProfileSignInGoogleResult extends Ws_Base {
    public enum ResultCode {
        OK, NO_PROFILE_CONNECTED_TO_THIS_GOOGLE
    }

    private ResultCode resultCode;
    private Ws_Profile profile;

    public ResultCode getResultCode() {
        return resultCode;
    }

    public Ws_Profile getProfile() {
        return profile;
    }
}
