/*
 * Contract for a presenter that is given a settings view and told of attach and detach.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileSettingView;

public interface ProfileTabPresenter {


  void setView(ProfileSettingView view);

  void onAttach();

  void onDetach();
}
