/*
 * Stand-in, not the product's code: FlycoTabLayout (com.flyco.tablayout), whose support-library line
 * is not served. Only the members the app calls (none of this one: the app only declares a field).
 */
package com.flyco.tablayout;

/** A tab strip without a pager; nothing creates one. */
public class CommonTabLayout {
}
