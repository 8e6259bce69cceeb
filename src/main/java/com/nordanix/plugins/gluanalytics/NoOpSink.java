package com.nordanix.plugins.gluanalytics;

/**
 * This sink does nothing with rows sent to it.
 */

public class NoOpSink
    implements EventRecorder {

    @Override
    public void setMaxStorageBytes(long maxBytes) {
    }

    /**
     * Records are discarded, so flush and the storage limit have nothing to act on.
     */
    @Override
    public void saveRecord(String type, String data) {
    }

    @Override
    public void flush() {
    }
}
