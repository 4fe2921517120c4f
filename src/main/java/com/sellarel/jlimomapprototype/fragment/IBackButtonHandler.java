package com.sellarel.jlimomapprototype.fragment;

/**
 * A page that handles the back button itself; true when it did.
 */
public interface IBackButtonHandler {
    boolean handleBackButton();
}
