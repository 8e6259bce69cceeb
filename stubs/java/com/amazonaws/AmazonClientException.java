// Stand-in for the AWS SDK's com.amazonaws.AmazonClientException: a call to an AWS service that
// could not be made or answered.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
