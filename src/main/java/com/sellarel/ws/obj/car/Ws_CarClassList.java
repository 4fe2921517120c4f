package com.sellarel.ws.obj.car;

import com.sellarel.ws.obj.Ws_Base;

import java.util.List;

/**
 * The car classes of a company.
 */
public class Ws_CarClassList extends Ws_Base {
    private List<Ws_CarClass> carClassList;

    public List<Ws_CarClass> getCarClassList() {
        return carClassList;
    }
}
