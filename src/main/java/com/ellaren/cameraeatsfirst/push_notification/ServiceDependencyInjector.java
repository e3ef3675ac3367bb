/*
 * Static setters that hand the API service and the credentials provider to a
 * MyFirebaseInstanceIDService by writing its fields directly; this only compiles because the
 * helper sits in the same package as apiService, which is package-visible.
 */
package com.ellaren.cameraeatsfirst.push_notification;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;

public final class ServiceDependencyInjector
{
    public static void injectApiService(MyFirebaseInstanceIDService service, ApiService apiService)
    {
        service.apiService = apiService;
    }

    public static void injectCredentialsProvider(MyFirebaseInstanceIDService service, CognitoCachingCredentialsProvider credentialsProvider){
        service.credentialsProvider = credentialsProvider;
    }
}
