/*
 * Stand-in, not the product's code: AndroidAutoSize (me.jessyan.autosize), not served. Only the
 * members the app calls; it scales nothing, so it keeps no settings.
 */
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

/** The screen-adaptation settings. */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }

    public AutoSizeConfig setLog(boolean log) {
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

}
