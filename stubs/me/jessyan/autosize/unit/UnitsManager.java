/*
 * Stand-in, not the product's code: AndroidAutoSize (me.jessyan.autosize), not served. Only the
 * members the app calls; it keeps the settings and scales nothing.
 */
package me.jessyan.autosize.unit;

/** Which units are adapted. */
public class UnitsManager {
    private boolean supportSP = true;

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

}
