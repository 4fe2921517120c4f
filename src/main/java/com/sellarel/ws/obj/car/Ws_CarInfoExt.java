package com.sellarel.ws.obj.car;

/**
 * The car serving a job, as the dispatch sends it with the job's info.
 */
public class Ws_CarInfoExt extends Ws_CarInfo {
}
