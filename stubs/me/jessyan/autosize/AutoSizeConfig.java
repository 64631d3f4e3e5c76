/*
 * Stand-in, not the product's code: AndroidAutoSize (me.jessyan.autosize), not served. Only the
 * members the app calls; it keeps the settings and scales nothing.
 */
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

/** The screen-adaptation settings. */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();
    private boolean customFragment;
    private boolean log;
    private boolean baseOnWidth = true;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

}
