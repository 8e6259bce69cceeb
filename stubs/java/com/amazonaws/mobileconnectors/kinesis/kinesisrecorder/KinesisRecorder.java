// Stand-in for the AWS SDK's com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder:
// Amazon Kinesis' recorder, whose stream endpoint is the region's (AbstractKinesisRecorder does the work).
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;

public class KinesisRecorder extends AbstractKinesisRecorder {
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        super(directory, "https://kinesis." + region.getName() + ".amazonaws.com");
    }
}
