/*
 * Three independent setters, each writing one field of the given repository: api, credentials and
 * tokenManager. None of them checks its argument, and calling one again replaces the earlier
 * value.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.repository;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

// Assigns the injected dependencies to a SearchRepositoryImpl.
public final class SearchRepositoryImplInjector {

    /**
     * These setters write package-private fields directly, so this class has to stay in the same
     * package as SearchRepositoryImpl.
     */
    public static void setApiService(SearchRepositoryImpl repository, ApiService api) {
        repository.api = api;
    }

    public static void setCredentialsProvider(SearchRepositoryImpl repository, CognitoCachingCredentialsProvider credentials) {
        repository.credentials = credentials;
    }

    public static void setSocialLoginManager(SearchRepositoryImpl repository, SocialLoginManager tokenManager) {
        // The SocialLoginManager is kept under the name tokenManager.
        repository.tokenManager = tokenManager;
    }

}
