/*
 * Stand-in, not the product's code: FlycoTabLayout (com.flyco.tablayout), whose support-library line
 * is not served. Only the members the app calls.
 */
package com.flyco.tablayout.listener;

/** Told when a tab is chosen (onTabSelect) or chosen again (onTabReselect). */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
