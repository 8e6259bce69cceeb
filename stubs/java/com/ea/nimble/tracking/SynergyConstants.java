// Stand-in for the Nimble SDK's com.ea.nimble.tracking.SynergyConstants: event and key types of
// custom tracking events. The numbers of the maker's tracking server are not known: each constant
// has its own.
package com.ea.nimble.tracking;

public enum SynergyConstants {
    EVT_IGE_FREE_CREDITS_EARNED(1),
    EVT_KEYTYPE_SCORE(2),
    EVT_KEYTYPE_ENUMERATION(3),
    EVT_KEYTYPE_MTX_CATEGORY(4);

    public final int value;

    SynergyConstants(int value) {
        this.value = value;
    }
}
