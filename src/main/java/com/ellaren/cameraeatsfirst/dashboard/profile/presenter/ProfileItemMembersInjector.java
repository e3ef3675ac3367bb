package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class ProfileItemMembersInjector {
  public static void injectApi(ProfileItem instance, ApiService api) {
    instance.api = api;
  }

  public static void injectCredentialsProvider(ProfileItem instance,
      CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void injectCognitoManager(ProfileItem instance,
      SocialLoginManager cognitoManager) {
    instance.cognitoManager = cognitoManager;
  }
}
