/*
 * Wraps the customer's feedback entries in one response object that also carries the base type's
 * fields.
 */
package com.sellarel.ws.obj;

import java.util.List;

/**
 * A customer's feedback, newest first.
 */
public class Ws_MobileFeedbackList extends Ws_Base {
    private List<Ws_MobileFeedback> mobileFeedbackList;

    public List<Ws_MobileFeedback> getMobileFeedbackList() {
        return mobileFeedbackList;
    }
}
