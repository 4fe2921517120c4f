package com.sellarel.ws.obj.profile;

/**
 * A profile an account check may send its code to: its name and contacts.
 */
public class Ws_ProfileVerificationObj {
    private int custId;
    private String name;
    private String email;
    private String phoneNum;

    public int getCustId() {
        return custId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
