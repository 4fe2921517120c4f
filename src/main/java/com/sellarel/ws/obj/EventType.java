package com.sellarel.ws.obj;

/**
 * Analytics events the app logs.
 */
public enum EventType {
    PROFILE_SIGN_IN, PROFILE_SIGN_UP, CLICK_SETTINGS
}
