/*
 * Stores string records by stream name, within a byte cap, until flush submits them.
 */
package com.nordanix.plugins.gluanalytics;

public interface EventRecorder {
    void setMaxStorageBytes(long maxBytes);

    void saveRecord(String stream, String data);

    void flush();
}
