// Stand-in for the AWS SDK's com.amazonaws.auth.AWSCredentialsProvider: what gives a client its
// credentials. Sign-in is not rebuilt, so it hands out none.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
