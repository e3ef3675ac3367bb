/*
 * Builds the chain for calling backend Lambda functions. The invoker factory comes from the
 * Application, Cognito credentials and a client configuration, the LambdaApi proxy comes from that
 * factory, and ApiService wraps the proxy. Each method takes what the previous one returns, so the
 * component resolves them in that order.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.api.LambdaApi;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Factory methods hold no state, so each call builds a new object. Sharing comes from the
 * component caching the results.
 */
public class ApiModule {

    public LambdaInvokerFactory provideLambdaInvokerFactory(final Application application,
                                                            final CognitoCachingCredentialsProvider credentialsProvider) {
        // A fresh configuration per call, so settings changed here reach only the Lambda clients
        // built by this factory.
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Failed Lambda calls are not retried by the client
        clientConfiguration.setMaxErrorRetry(0);
        // Every Lambda call goes to US_EAST_1, signed with the component's single Cognito
        // credentials provider.
        return new LambdaInvokerFactory(
                application,
                Regions.US_EAST_1,
                credentialsProvider,
                clientConfiguration);
    }

    /**
     * The proxy is built from the LambdaApi interface by the library's invoker factory.
     */
    public LambdaApi provideApiClient(LambdaInvokerFactory factory) {
        return factory.build(LambdaApi.class);
    }

    /**
     * ApiService holds the proxy together with a credentials provider and SocialLoginManager, all
     * taken from the graph rather than built here.
     */
    public ApiService provideApiService(LambdaApi lambdaApi, CognitoCachingCredentialsProvider credentialsProvider,
                                       SocialLoginManager cognitoManager) {
        return new ApiService(lambdaApi, credentialsProvider, cognitoManager);
    }
}
