package com.sellarel.api.obj.payment;

/**
 * Request to create an Apple Pay session for payment processing.
 */
public class ApplicationFeeApplePaySessionRequest {
    /**
     * Every field starts null and nothing here validates it. lsnId is an Integer, so an unset
     * value reads as null rather than zero, and callers must check before unboxing.
     */
    private Integer lsnId;
    private String compId;          // company code
    private String userCellNum;     // caller's cell phone number
    private String validationDomain; // domain for Apple Pay validation

    public Integer getLsnId() {
        return lsnId;
    }

    public void setLsnId(Integer lsnId) {
        this.lsnId = lsnId;
    }

    public String getValidationDomain() {
        return validationDomain;
    }

    public void setValidationDomain(String validationDomain) {
        this.validationDomain = validationDomain;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getUserCellNum() {
        return userCellNum;
    }

    public void setUserCellNum(String userCellNum) {
        this.userCellNum = userCellNum;
    }
}
