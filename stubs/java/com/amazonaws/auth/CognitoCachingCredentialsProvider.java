// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider: the Cognito
// provider that keeps its identity on the device. Sign-in is not rebuilt (CognitoCredentialsProvider).
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider extends CognitoCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, String accountId, String identityPoolId,
                                             String unauthRoleArn, String authRoleArn, Regions region) {
        super(accountId, identityPoolId, unauthRoleArn, authRoleArn, region);
    }
}
