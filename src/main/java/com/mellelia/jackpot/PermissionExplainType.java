/*
 * Kinds of permission explanation, each with a code from 1 to 3 that listeners receive through
 * getType.
 */
package com.mellelia.jackpot;

public enum PermissionExplainType {
    Normal(1),
    AppFinish(2),
    OpenSettings(3);

    private int mType;

    PermissionExplainType(int type){
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
