package com.sellarel.ws.obj;

/**
 * A setting's value as the service sends it; the app uses its whole-number form (a misc charge's
 * count, a car class's seats).
 */
public class Ws_Value {
    private int intValue;

    public static Ws_Value fromInt(int value) {
        Ws_Value result = new Ws_Value();
        result.intValue = value;
        return result;
    }

    public int getInt() {
        return intValue;
    }
}
