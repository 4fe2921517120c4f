/*
 * Carries the lookup keys for stored billing information: lsnId and acctBlngId as nullable
 * Integers, plus a company code and a cell number as Strings. The setters do no checks, so any
 * field left unset arrives null.
 */
package com.sellarel.api.obj.payment;

public class ApplicationFeeGetPayrixInfoRequest {
    private Integer lsnId;
    private String compId;      // company code
    private Integer acctBlngId;
    private String userCellNum; // caller's cell phone number

    public Integer getLsnId() {
        return lsnId;
    }

    public void setLsnId(Integer lsnId) {
        this.lsnId = lsnId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public Integer getAcctBlngId() {
        return acctBlngId;
    }

    public void setAcctBlngId(Integer acctBlngId) {
        this.acctBlngId = acctBlngId;
    }

    public String getUserCellNum() {
        return userCellNum;
    }

    public void setUserCellNum(String userCellNum) {
        this.userCellNum = userCellNum;
    }
}
