package com.sellarel.ws.obj;

/**
 * An icon file of the company's look; data is the image, Base64, when downloaded.
 */
public class Ws_Icon extends Ws_Base {
    private String name;
    private int version;
    private String data;

    public Ws_Icon() {
    }

    public Ws_Icon(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }
}
