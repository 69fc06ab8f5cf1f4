package com.solrorex.interfaces;

/**
 * Asks the host to open a screen: name is the title shown, destination the screen key.
 */
public interface ChangeFragmentInterface {
    /**
     * Each host maps destination keys to screens itself.
     */
    void onViewClick(String name, String destination);
}
