package com.sellarel.ws.obj;

import java.util.Date;

/**
 * One feedback a customer sent from the app: its type (one of R.array.feedback_type_array) and text.
 */
public class Ws_MobileFeedback extends Ws_Base {
    private String feedbackType;
    private String feedbackText;
    private Date createdDtm;

    public String getFeedbackType() {
        return feedbackType;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public Date getCreatedDtm() {
        return createdDtm;
    }
}
