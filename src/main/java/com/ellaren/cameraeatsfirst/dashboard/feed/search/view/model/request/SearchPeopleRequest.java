/*
 * Carries the logged-in user, the profile user, the search text and a tab name for a people
 * search. Each field is set through a setter; any field left unset stays null.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.search.view.model.request;

import java.io.Serializable;

public class SearchPeopleRequest implements Serializable {
    String login_user_id;
    String search_text;
    String profile_user_id;
    String tab;

  public void setLoginUserId(String login_user_id) {
    this.login_user_id = login_user_id;
  }

  public void setSearchText(String search_text) {
    this.search_text = search_text;
  }

  public void setProfileUserId(String profile_user_id) {
    this.profile_user_id = profile_user_id;
  }

  public void setTab(String tab) {
    this.tab = tab;
  }
}
