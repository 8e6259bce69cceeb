package com.nordanix.plugins.gluanalytics;

/**
 * The Amazon Cognito identity pool that the Kinesis recorders sign in with, and its region's name
 * (such as "us-east-1").
 */
public class AwsCognitoConfig {
    public final String accountId;
    public final String identityPoolId;
    public final String unauthRoleArn;
    public final String authRoleArn;
    public final String region;

    public AwsCognitoConfig(String accountId, String identityPoolId, String unauthRoleArn, String authRoleArn,
                            String region) {
        this.accountId = accountId;
        this.identityPoolId = identityPoolId;
        this.unauthRoleArn = unauthRoleArn;
        this.authRoleArn = authRoleArn;
        this.region = region;
    }
}
