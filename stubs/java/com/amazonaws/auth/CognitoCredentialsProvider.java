// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCredentialsProvider: Amazon Cognito's
// sign-in of an unauthenticated identity of an identity pool. Sign-in is not rebuilt: it only
// keeps the pool that it names.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public class CognitoCredentialsProvider implements AWSCredentialsProvider {
    final String accountId;
    final String identityPoolId;
    final Regions region;

    public CognitoCredentialsProvider(String accountId, String identityPoolId, String unauthRoleArn,
                                      String authRoleArn, Regions region) {
        this.accountId = accountId;
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
