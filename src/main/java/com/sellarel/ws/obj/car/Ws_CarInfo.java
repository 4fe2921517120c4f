package com.sellarel.ws.obj.car;

import com.sellarel.ws.obj.Ws_LatLng;

import java.util.Date;
import java.util.List;

/**
 * A car on the road: its id, its driver's display id and its position; coordList is the way it went
 * from its report at prevGpsDtm (null: none before) to the one at gpsDtm, bearing its heading in
 * degrees and ETA its driving minutes to the asked place (9999999: none).
 */
public class Ws_CarInfo {
    private String carId;
    private String drvrDsplId;
    private double lat;
    private double lon;
    private List<Ws_LatLng> coordList;
    private Date prevGpsDtm;
    private Date gpsDtm;
    private double bearing;
    private int eta = 9999999;

    public String getCarId() {
        return carId;
    }

    public String getDrvrDsplId() {
        return drvrDsplId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public List<Ws_LatLng> getCoordList() {
        return coordList;
    }

    public Date getPrevGpsDtm() {
        return prevGpsDtm;
    }

    public Date getGpsDtm() {
        return gpsDtm;
    }

    public double getBearing() {
        return bearing;
    }

    public int getETA() {
        return eta;
    }
}
