package com.sellarel.jlimomapprototype.data;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobListObj;
import com.sellarel.ws.obj.param.Ws_JobListParam;

import java.util.Date;

import javax.inject.Inject;

import io.reactivex.Single;

public class ReservationRepository implements ReservationDataSource {
    private final Context context;

    @Inject
    public ReservationRepository(Context context) {
        this.context = context;
    }

    @Override
    public Single<Ws_JobListObj> fetchJobList(int custId, int count, Date beforeDtm, boolean activeOnly) {
        Ws_JobListParam params = new Ws_JobListParam(DeviceUtils.getDeviceId(context), custId, count, beforeDtm, activeOnly);
        return Single.create(emitter -> WsCall.call("JobList", params, Ws_JobListObj.class,
                new WsCall.Callback<Ws_JobListObj>() {
                    @Override
                    public void onSuccess(Ws_JobListObj result) {
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onError(String message) {
                        emitter.tryOnError(new Exception(message));
                    }
                }));
    }

    @Override
    public void updateReservation(Reservation reservation, Ws_JobInfo jobInfo) {
        reservation.getJobObj().setJobInfo(jobInfo);
        reservation.getJobObj().setStatus(jobInfo.getStatus());
        new DbProvider(context).saveReservation(reservation);
    }
}
