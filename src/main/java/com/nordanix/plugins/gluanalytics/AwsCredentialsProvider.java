/*
 * Builds AWS credentials for a Cognito identity pool from an AwsCognitoConfig and keeps the
 * provider and region for callers to read. The constructor first turns off the com.amazonaws
 * java.util.logging logger. It then tries to build a caching provider that needs the Android
 * Context. If that constructor throws, it logs the error and builds a non-caching provider from
 * the same account, pool, role and region values.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;

import app.support.JsonLogger;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;

public class AwsCredentialsProvider {
    private final JsonLogger log;

    private AWSCredentialsProvider credentialsProvider;
    private Regions regions;

    public AwsCredentialsProvider(Context context, AwsCognitoConfig config) {
        java.util.logging.Logger
                .getLogger("com.amazonaws")
                .setLevel(java.util.logging.Level.OFF);

        log = JsonLogger.forName("SharedCognito");
        // The region lookup sits outside the try block, so an exception from Regions.fromName
        // escapes the constructor instead of triggering the fallback.
        regions = Regions.fromName(config.region);

        try {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context,
                    config.accountId,
                    config.identityPoolId,
                    config.unauthRoleArn,
                    config.authRoleArn,
                    regions);
        } catch (Exception e) {
            // Fall back to a provider without a local cache.
            log.severe("INIT.ERROR", "e", e);
            credentialsProvider = new CognitoCredentialsProvider(
                    config.accountId,
                    config.identityPoolId,
                    config.unauthRoleArn,
                    config.authRoleArn,
                    regions);
        }
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public Regions getRegions() {
        return regions;
    }
}
