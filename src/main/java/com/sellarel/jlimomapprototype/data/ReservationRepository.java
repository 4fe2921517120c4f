/*
 * Carries the customer's reservations between the service and the device. Remote calls go through
 * WsCall and are wrapped into RxJava sources, while stored reservations are read and written
 * through DbProvider. The methods that return a job share callForJob, which unwraps the job from
 * the service's answer. fetchReservationInfo can pass its answer to updateReservation, which
 * copies the dispatch info and status into the reservation, notifies the status listeners and
 * stores the result. Every source is cold: nothing is sent until subscription, and each
 * subscription sends again.
 */
package com.sellarel.jlimomapprototype.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobListObj;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.param.Ws_JobListParam;
import com.sellarel.ws.obj.param.Ws_JobParam;
import com.sellarel.ws.obj.param.Ws_RateTripParam;

import java.util.Date;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.Single;

public class ReservationRepository implements ReservationDataSource {
    private final Context context;

    /**
     * The service's answer about one job.
     */
    static class JobResult extends Ws_Base {
        Ws_JobObj job;
    }

    /**
     * The service's answer about what the dispatch knows of one job; only its jobInfo is passed
     * on.
     */
    static class JobInfoResult extends Ws_Base {
        Ws_JobInfo jobInfo;
    }

    @Inject
    public ReservationRepository(Context context) {
        this.context = context;
    }

    @Override
    public Single<Ws_JobListObj> fetchJobList(int custId, int count, Date beforeDtm, boolean activeOnly) {
        Ws_JobListParam params = new Ws_JobListParam(DeviceUtils.getDeviceId(context), custId, count, beforeDtm, activeOnly);
        // A Single fits the one answer per call; an error message becomes an Exception, which
        // tryOnError drops if the subscriber has already gone.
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
        // Info is set before status, so listeners told of a change can already read the new info;
        // saving last stores both.
        reservation.getJobObj().setJobInfo(jobInfo);
        reservation.setStatus(jobInfo.getStatus());
        new DbProvider(context).saveReservation(reservation);
    }

    @Override
    public Observable<Reservation> fetchReservation(int jobId, int custId) {
        return Observable.create(emitter -> {
            // Read on subscription, not when the Observable is built. A missing row ends the
            // stream in an error, not in an empty completion.
            Reservation reservation = new DbProvider(context).getReservation(jobId, custId);
            if (reservation != null) {
                emitter.onNext(reservation);
                emitter.onComplete();
            } else {
                emitter.tryOnError(new Exception("Reservation " + jobId + " is not stored"));
            }
        });
    }

    @Override
    public Observable<Ws_JobObj> fetchJobObjRemotely(String deviceId, int custId, int jobId) {
        return callForJob("Job", new Ws_JobParam(deviceId, custId, jobId));
    }

    /**
     * The service offers no driver pictures, so there is none to show.
     */
    @Override
    public Observable<Bitmap> fetchDriverPicture(Reservation reservation) {
        return Observable.error(new Exception("No driver picture"));
    }

    @Override
    public Observable<Ws_JobInfo> fetchReservationInfo(Reservation reservation, boolean updateReservation) {
        Ws_JobParam params = new Ws_JobParam(DeviceUtils.getDeviceId(context), reservation.getCustId(), reservation.getJobId());
        return Observable.<Ws_JobInfo>create(emitter -> WsCall.call("JobInfo", params, JobInfoResult.class,
                WsCall.callback(result -> {
                    emitter.onNext(result.jobInfo);
                    emitter.onComplete();
                }, message -> emitter.tryOnError(new Exception(message)))))
                .doOnNext(jobInfo -> {
                    // doOnNext runs before subscribers get the info, so the reservation is already
                    // updated and stored when they see it; an exception thrown here ends the
                    // stream with that error.
                    if (updateReservation) {
                        updateReservation(reservation, jobInfo);
                    }
                });
    }

    @Override
    public void saveReservation(Reservation reservation) {
        new DbProvider(context).saveReservation(reservation);
    }

    @Override
    public Observable<Reservation> rateTrip(Reservation reservation, int rating, String comment, double gratuityPercentage, Double gratuityAmount) {
        Ws_RateTripParam params = new Ws_RateTripParam(DeviceUtils.getDeviceId(context), reservation.getCustId(),
                reservation.getJobId(), rating, comment, gratuityPercentage, gratuityAmount);
        // The reservation returned is built fresh from the job the service sends back, so it has
        // none of the listeners, prices or driver picture of the one passed in.
        return callForJob("RateTrip", params).map(Reservation::new);
    }

    @Override
    public Observable<Ws_JobObj> requestCar(Reservation reservation) {
        // The whole job object is sent as the trip request; the job that comes back is not copied
        // into the reservation here.
        return callForJob("RequestCar", WsCall.params("deviceId", DeviceUtils.getDeviceId(context),
                "custId", reservation.getCustId(), "job", reservation.getJobObj()));
    }

    @Override
    public Observable<Ws_JobObj> cancelRide(Reservation reservation) {
        return callForJob("CancelTrip", new Ws_JobParam(DeviceUtils.getDeviceId(context), reservation.getCustId(), reservation.getJobId()));
    }

    /**
     * Wraps one WsCall whose answer is a JobResult. The Observable emits the job once and
     * completes, or fails with the error message, and it makes the call again on each
     * subscription.
     */
    private Observable<Ws_JobObj> callForJob(String method, Object params) {
        return Observable.create(emitter -> WsCall.call(method, params, JobResult.class,
                new WsCall.Callback<JobResult>() {
                    @Override
                    public void onSuccess(JobResult result) {
                        emitter.onNext(result.job);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String message) {
                        emitter.tryOnError(new Exception(message));
                    }
                }));
    }
}
