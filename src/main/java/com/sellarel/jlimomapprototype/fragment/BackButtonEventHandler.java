package com.sellarel.jlimomapprototype.fragment;

/**
 * A fragment of the main screen that handles the back button itself; true when it did.
 */
public interface BackButtonEventHandler {
    boolean onBackButton();
}
