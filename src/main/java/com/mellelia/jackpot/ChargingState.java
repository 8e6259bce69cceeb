/*
 * Lists four charging states, each with a fixed integer code from 0 to 3 that getKindInt returns.
 */
package com.mellelia.jackpot;

public enum ChargingState {
    Unknown(0),
    Discharging(1),
    Charging(2),
    Full(3);

    private int mKind;

    private ChargingState(int kind) {
        mKind = kind;
    }

    public int getKindInt() {
        return mKind;
    }
}
