package com.sellarel.jlimomapprototype.utils.debug;

/**
 * The debug switches typed in as feedback.
 */
public class DebugUtils {

    /**
     * Keeps the profile typed in and turns the debug profile mode on.
     */
    public static void setDebugProfile(String custId, String email, String compId, String phoneNumber) {
        DebugProfile.setProfile(custId, email, compId, phoneNumber);
        DebugProfile.setDebugProfileMode(true);
    }
}
