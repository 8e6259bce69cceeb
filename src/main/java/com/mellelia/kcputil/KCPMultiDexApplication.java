package com.mellelia.kcputil;

/**
 * The Application base that the game's Application extends. Its init hooks run in a chain:
 * xinitx0_0_00 (which a subclass may override) leads to xinitx1_0_00, and that to KCPApplication's
 * xinitx2_0_00.
 */
public class KCPMultiDexApplication extends KCPApplication {

    public void xinitx0_0_00() {
        xinitx1_0_00();
    }

    public void xinitx1_0_00() {
        xinitx2_0_00();
    }
}
