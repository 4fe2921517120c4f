/*
 * Service answer carrying a list of Ws_Icon entries beside Ws_Base's error fields.
 */
package com.sellarel.ws.obj;

import java.util.List;

public class Ws_IconList extends Ws_Base {
    private List<Ws_Icon> iconList;

    public List<Ws_Icon> getIconList() {
        return iconList;
    }
}
