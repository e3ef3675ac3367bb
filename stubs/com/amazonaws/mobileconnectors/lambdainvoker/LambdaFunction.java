// Stand-in for LambdaFunction of the AWS Mobile SDK's Lambda invoker (aws-android-sdk-lambda),
// which the build doesn't use: it names the Lambda function (and qualifier) a LambdaApi method
// invokes. See LambdaInvokerFactory.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {

    String functionName();

    String qualifier() default "";
}
