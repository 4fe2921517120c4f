/*
 * Carries the card details for an application-fee payment as plain strings, with no parsing,
 * validation or masking; ApplicationFeePayRequest holds one instance in its creditCard field.
 */
package com.sellarel.api.obj.payment;

public class ApplicationFeeCreditCardRequest {
    private String fopCode;    // card type
    /**
     * Every value stays a String exactly as set, so a card number or expiration keeps any leading
     * zeros, spaces or separators the caller sent.
     */
    private String fopNum;     // card number
    private String fopExp;     // expiration
    private String fopZip;     // ZipCode
    private String fopCvv;     // CVV
    /**
     * The full billing address and fopZip are stored separately, and nothing here keeps them in
     * agreement.
     */
    private String blngAddr;   // full billing address
    private String nameOnCard;

    public String getFopCode() {
        return fopCode;
    }

    public void setFopCode(String fopCode) {
        this.fopCode = fopCode;
    }

    public String getFopNum() {
        return fopNum;
    }

    public void setFopNum(String fopNum) {
        this.fopNum = fopNum;
    }

    public String getFopExp() {
        return fopExp;
    }

    public void setFopExp(String fopExp) {
        this.fopExp = fopExp;
    }

    public String getFopZip() {
        return fopZip;
    }

    public void setFopZip(String fopZip) {
        this.fopZip = fopZip;
    }

    public String getFopCvv() {
        return fopCvv;
    }

    public void setFopCvv(String fopCvv) {
        this.fopCvv = fopCvv;
    }

    public String getBlngAddr() {
        return blngAddr;
    }

    public void setBlngAddr(String blngAddr) {
        this.blngAddr = blngAddr;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }
}
