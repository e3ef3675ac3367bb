package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;

/**
 * Supplies the LambdaInvokerFactory that AwsModule2 builds from the Application and the Cognito
 * credentials provider. ApiClientFactory consumes its output.
 */
public final class LambdaInvokerFactoryFactory implements b.a.b_2<LambdaInvokerFactory> {
    private final AwsModule2 module;

    private final javax.a.a_2<Application> application;

    private final javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider;

    public LambdaInvokerFactoryFactory(AwsModule2 module, javax.a.a_2<Application> application, javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider) {
        this.module = module;
        this.application = application;
        this.cognitoProvider = cognitoProvider;
    }

    @Override
    public LambdaInvokerFactory b() {
        return provideLambdaInvokerFactory();
    }

    public LambdaInvokerFactory provideLambdaInvokerFactory() {
        // Both providers are read again on every call. The module's result is passed on with the
        // non-null @Provides message.
        return b.a.c_2.a(module.provideLambdaInvokerFactory(application.b(), cognitoProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LambdaInvokerFactoryFactory create(AwsModule2 module, javax.a.a_2<Application> application, javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider) {
        return new LambdaInvokerFactoryFactory(module, application, cognitoProvider);
    }
}
