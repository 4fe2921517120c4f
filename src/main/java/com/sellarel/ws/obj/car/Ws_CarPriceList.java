package com.sellarel.ws.obj.car;

import com.sellarel.ws.obj.Ws_Base;

import java.util.List;

/**
 * The prices of a trip, one per car class of the company.
 */
public class Ws_CarPriceList extends Ws_Base {
    private List<Ws_CarPrice> carPriceList;

    public List<Ws_CarPrice> getCarPriceList() {
        return carPriceList;
    }
}
