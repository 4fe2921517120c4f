package com.sellarel.ws.obj;

/**
 * One translated text: the English text is the key.
 */
public class Ws_Translation {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
