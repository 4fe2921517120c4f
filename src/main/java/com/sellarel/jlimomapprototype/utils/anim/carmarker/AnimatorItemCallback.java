package com.sellarel.jlimomapprototype.utils.anim.carmarker;

import com.sellarel.ws.obj.car.Ws_CarInfo;

/**
 * Told when a car marker has gone the whole way of the car's last report.
 */
public interface AnimatorItemCallback {
    void onAnimationFinished(Ws_CarInfo carInfo);
}
