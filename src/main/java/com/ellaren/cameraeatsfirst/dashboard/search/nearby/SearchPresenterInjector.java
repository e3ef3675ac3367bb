/*
 * Static setters that write SearchPresenter's three injected fields directly, one per dependency,
 * so callers can supply them without the app component. Sharing the package lets them reach those
 * package-private fields.
 */
package com.ellaren.cameraeatsfirst.dashboard.search.nearby;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class SearchPresenterInjector {

  public static void setCredentialsProvider(SearchPresenter instance,
      CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setSearchApi(SearchPresenter instance, ApiService searchApi) {
    instance.searchApi = searchApi;
  }

  public static void setSocialLoginManager(SearchPresenter instance,
      SocialLoginManager tokenHelper) {
    instance.tokenHelper = tokenHelper;
  }
}
