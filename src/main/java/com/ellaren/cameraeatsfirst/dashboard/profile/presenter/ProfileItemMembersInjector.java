/*
 * Assigns ProfileItem's three injected dependencies, one static setter per field.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Each setter writes directly to a package-visible field of ProfileItem, which this same-package
 * class can reach.
 */
public final class ProfileItemMembersInjector {
  public static void setApiService(ProfileItem instance, ApiService api) {
    instance.api = api;
  }

  public static void setCredentialsProvider(ProfileItem instance,
      CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setSocialLoginManager(ProfileItem instance,
      SocialLoginManager cognitoManager) {
    instance.cognitoManager = cognitoManager;
  }
}
