package com.sellarel.ws.obj.job;

import com.sellarel.ws.obj.Ws_Base;

import java.util.List;

/**
 * One page of a customer's jobs, newest request time first; an empty list is past the last page.
 */
public class Ws_JobListObj extends Ws_Base {
    private List<Ws_JobObj> jobList;

    public List<Ws_JobObj> getJobList() {
        return jobList;
    }
}
