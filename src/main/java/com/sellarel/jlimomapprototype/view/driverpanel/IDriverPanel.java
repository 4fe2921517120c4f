package com.sellarel.jlimomapprototype.view.driverpanel;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;

/**
 * The panel showing the driver and car serving a ride, full or collapsed to a strip.
 */
public interface IDriverPanel {
    void setData(Ws_CarInfoExt info);

    void setDriverPicture(Reservation reservation);

    void setETAToShow(int eta);

    int getCollapsedPanelSizeDP();

    int getDriverPanelSize_DP();

    /**
     * 1 shows the full panel, 0 the collapsed strip, values between crossfade them.
     */
    void collapsing(float delta);
}
