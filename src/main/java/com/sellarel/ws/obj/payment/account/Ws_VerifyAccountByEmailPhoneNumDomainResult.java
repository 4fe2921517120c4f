package com.sellarel.ws.obj.payment.account;

import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.List;

/**
 * The answer to an account check: a code was sent, or the profiles to choose from first.
 */
public class Ws_VerifyAccountByEmailPhoneNumDomainResult extends Ws_Base {
    private boolean verificationCodeSent;
    private List<Ws_ProfileVerificationObj> profileList;

    public boolean isVerificationCodeSent() {
        return verificationCodeSent;
    }

    public List<Ws_ProfileVerificationObj> getProfileList() {
        return profileList;
    }
}
