// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCredentialsProvider: Amazon Cognito's
// sign-in of an unauthenticated identity of an identity pool. Sign-in is not rebuilt, so it hands
// out no credentials.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public class CognitoCredentialsProvider implements AWSCredentialsProvider {
    public CognitoCredentialsProvider(String accountId, String identityPoolId, String unauthRoleArn,
                                      String authRoleArn, Regions region) {
    }
}
