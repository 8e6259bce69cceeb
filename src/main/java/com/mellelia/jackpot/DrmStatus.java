/*
 * Result codes for a device-id fetch, each mapped to a fixed integer from 0 to 4 that listeners
 * receive in place of the enum.
 */
package com.mellelia.jackpot;

public enum DrmStatus {
    Succeeded(0),
    Failed(1),
    MediaDrmUnsupportedSchemeException(2),
    WideVineIDIsNotSupported(3),
    UnknownError(4);

    private int mKind;

    private DrmStatus(int kind) {
        mKind = kind;
    }

    public int getKindInt() {
        return mKind;
    }
}
