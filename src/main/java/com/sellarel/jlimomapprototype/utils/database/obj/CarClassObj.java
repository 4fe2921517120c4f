package com.sellarel.jlimomapprototype.utils.database.obj;

import com.sellarel.ws.obj.car.Ws_CarClass;

/**
 * A car class as the local store keeps it.
 */
public class CarClassObj {
    private final Ws_CarClass carClass;

    public CarClassObj(Ws_CarClass carClass) {
        this.carClass = carClass;
    }

    public Ws_CarClass getCarClass() {
        return carClass;
    }

    /**
     * The same car class: the same id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CarClassObj && carClass.getCarClassId().equals(((CarClassObj) o).carClass.getCarClassId());
    }

    @Override
    public int hashCode() {
        return carClass.getCarClassId().hashCode();
    }
}
