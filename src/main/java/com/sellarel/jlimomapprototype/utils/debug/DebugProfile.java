/*
 * Holds one debug profile in static fields shared across the process, plus a flag saying whether
 * the app should use it; DebugUtils stores the four values first, then turns the flag on.
 */
package com.sellarel.jlimomapprototype.utils.debug;

/**
 * A profile typed in on the feedback screen for testing, kept in memory while its mode is on.
 */
public class DebugProfile {
    /**
     * Independent of the fields below: setting it false leaves the stored profile in place.
     */
    private static boolean debugProfileMode;
    private static String custId;
    private static String email;
    private static String compId;
    private static String phoneNumber;

    public static void setDebugProfileMode(boolean debugProfileMode) {
        DebugProfile.debugProfileMode = debugProfileMode;
    }

    public static boolean isDebugProfileMode() {
        return debugProfileMode;
    }

    /**
     * Package-private, so it is set from this package, as DebugUtils does; each call replaces all
     * four values, nulls included.
     */
    static void setProfile(String custId, String email, String compId, String phoneNumber) {
        DebugProfile.custId = custId;
        DebugProfile.email = email;
        DebugProfile.compId = compId;
        DebugProfile.phoneNumber = phoneNumber;
    }

    public static String getCustId() {
        return custId;
    }

    public static String getEmail() {
        return email;
    }

    public static String getCompId() {
        return compId;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }
}
