// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig:
// how much disk a Kinesis recorder may use (5 MiB unless set).
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {
    private long maxStorageSize = 5L * 1024 * 1024;

    public long getMaxStorageSize() {
        return maxStorageSize;
    }

    public KinesisRecorderConfig withMaxStorageSize(long maxStorage) {
        maxStorageSize = maxStorage;
        return this;
    }
}
