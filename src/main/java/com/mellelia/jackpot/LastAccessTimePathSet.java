/*
 * Immutable pairing of a path with a date-time string, stored as given and exposed only through
 * getters.
 */
package com.mellelia.jackpot;

public class LastAccessTimePathSet {
    public LastAccessTimePathSet(String path, String dateStr) {
        this.path = path;
        this.datetime = dateStr;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getPath() {
        return path;
    }

    private String path;
    private String datetime;
}
