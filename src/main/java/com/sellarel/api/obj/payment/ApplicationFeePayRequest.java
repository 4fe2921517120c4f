/*
 * Bundles one application-fee charge: the lsnId and submitId it applies to, the amount, the card
 * data in a nested ApplicationFeeCreditCardRequest, and document type and field ids. All fields
 * are boxed types set without checks, so any may be null.
 */
package com.sellarel.api.obj.payment;

public class ApplicationFeePayRequest {
    private Integer lsnId;
    private Integer submitId;
    private Double amount;          // Application Fee amount
    private ApplicationFeeCreditCardRequest creditCard;
    private Integer docTypeId;
    private Integer docFieldId;

    public Integer getLsnId() {
        return lsnId;
    }

    public void setLsnId(Integer lsnId) {
        this.lsnId = lsnId;
    }

    public Integer getSubmitId() {
        return submitId;
    }

    public void setSubmitId(Integer submitId) {
        this.submitId = submitId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public ApplicationFeeCreditCardRequest getCreditCard() {
        return creditCard;
    }

    /**
     * Stores the given card object itself, so later changes made through that object's own setters
     * show up in this request.
     */
    public void setCreditCard(ApplicationFeeCreditCardRequest creditCard) {
        this.creditCard = creditCard;
    }

    public Integer getDocTypeId() {
        return docTypeId;
    }

    public void setDocTypeId(Integer docTypeId) {
        this.docTypeId = docTypeId;
    }

    public Integer getDocFieldId() {
        return docFieldId;
    }

    public void setDocFieldId(Integer docFieldId) {
        this.docFieldId = docFieldId;
    }
}
