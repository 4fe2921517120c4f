package com.sellarel.jlimomapprototype.activity;

/**
 * A screen whose fragments take turns in one container.
 */
public interface IFragmentContainerActivity {
    /**
     * The id of that container.
     */
    int getMainFragmentId();
}
