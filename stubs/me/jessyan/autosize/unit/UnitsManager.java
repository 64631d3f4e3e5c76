/*
 * Stand-in, not the product's code: AndroidAutoSize (me.jessyan.autosize), not served. Only the
 * members the app calls; it scales nothing, so it keeps no settings.
 */
package me.jessyan.autosize.unit;

/** Which units are adapted. */
public class UnitsManager {

    public UnitsManager setSupportSP(boolean supportSP) {
        return this;
    }
}
