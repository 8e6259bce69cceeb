/*
 * Index-based view over a list of LastAccessTimePathSet entries for Unity callers, returning an
 * empty string or zero instead of failing when the list is null or the index is too large.
 */
package com.mellelia.jackpot;

import java.util.List;

public class LastAccessTimePathSetDataForUnity {
    public LastAccessTimePathSetDataForUnity(List<LastAccessTimePathSet> LastAccessTimePathSet) {
        this.mLastAccessTimePathSet = LastAccessTimePathSet;
    }

    /**
     * Only the upper bound is checked, so idx must be non-negative; with 2 entries, idx 2 returns
     * "".
     */
    public String datetime(int idx) {
        if (this.mLastAccessTimePathSet == null || this.mLastAccessTimePathSet.size() <= idx) {
            return "";
        }
        return this.mLastAccessTimePathSet.get(idx).getDatetime();
    }

    public String path(int idx) {
        if (this.mLastAccessTimePathSet == null || this.mLastAccessTimePathSet.size() <= idx) {
            return "";
        }
        return this.mLastAccessTimePathSet.get(idx).getPath();
    }

    public int size() {
        if (this.mLastAccessTimePathSet == null) {
            return 0;
        }
        return this.mLastAccessTimePathSet.size();
    }

    public List<LastAccessTimePathSet> mLastAccessTimePathSet;
}
