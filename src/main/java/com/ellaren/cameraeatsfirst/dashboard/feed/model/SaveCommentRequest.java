/*
 * Holds a new comment's text, the meal it belongs to, the commenter and the meal's creator; of
 * these, only the text can be read back, through getCommentText.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class SaveCommentRequest implements Serializable {
    String comment_text;
    String meal_id;
    String commenter_user_id;
    String meal_creator_user_id;

    public void setMealId(String mealId) {
        this.meal_id = mealId;
    }

    public String getCommentText() {
        return comment_text;
    }

    public void setCommentText(String commentText) {
        this.comment_text = commentText;
    }

    public void setCommenterUserId(String commenterUserId) {
        this.commenter_user_id = commenterUserId;
    }

    public void setMealCreatorUserId(String mealCreatorUserId) {
        this.meal_creator_user_id = mealCreatorUserId;
    }
}
