/*
 * Static setters that assign the credentials provider, API service and loader to a
 * FollowerListPresenter. loadNextPage needs service and loader set before the first load.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;

public final class FollowerListPresenterInjector {
  public static void setCredentialsProvider(FollowerListPresenter instance, CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setService(FollowerListPresenter instance, ApiService service) {
    instance.service = service;
  }

  public static void setLoader(FollowerListPresenter instance, ImageDetectionManager loader) {
    instance.loader = loader;
  }
}
