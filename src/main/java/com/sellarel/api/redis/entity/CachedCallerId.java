package com.sellarel.api.redis.entity;

/**
 * A caller the call service knows: the number called (or the number to call), the customer who
 * calls and the system company the customer rides with.
 */
public class CachedCallerId {
    private String phoneNum;
    private int custId;
    private String systemComp;

    public CachedCallerId() {
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getCustId() {
        return custId;
    }

    public void setCustId(int custId) {
        this.custId = custId;
    }

    public String getSystemComp() {
        return systemComp;
    }

    public void setSystemComp(String systemComp) {
        this.systemComp = systemComp;
    }
}
