// Stand-in for LambdaFunctionException of the AWS Mobile SDK's Lambda invoker
// (aws-android-sdk-lambda): a Lambda function that ran and failed. The message is the function's
// errorMessage, the details its whole error reply.
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

public class LambdaFunctionException extends AmazonClientException {

    private final String details;

    public LambdaFunctionException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
