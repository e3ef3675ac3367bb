/*
 * A page of comments on a meal: a status, the comment rows, and a LastEvaluatedKey cursor that
 * FetchCommentsRequest accepts unchanged to fetch the next page. Both nested types are inner,
 * non-static classes, so creating one directly requires an enclosing FetchCommentsResponse
 * instance.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;
import java.util.List;

public class FetchCommentsResponse  implements Serializable{
    String status;
    List<Data> data;
    LastEvaluatedKey LastEvaluatedKey;

    public String getStatus(){
        return status;
    }

    public FetchCommentsResponse.LastEvaluatedKey getLastEvaluatedKey() {
        return LastEvaluatedKey;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Cursor made of meal id, comment id and creation time. It has no accessors, so the client
     * only passes it along as a whole.
     */
    public class LastEvaluatedKey implements Serializable{
        String meal_id;
        String comment_id;
        int created_at;
    }

    public class Data implements Serializable{
        String comment_text;
        String comment_id;
        String commenter_first_name;
        String commenter_last_name;
        String commenter_image_url;
        String commenter_user_id;
        String commenter_age;
        String commenter_email;

        String meal_id;
        Long created_at;
        Long updated_at;
        boolean edited;

        String commenter_bio;


        Integer commenter_review_count;

        Boolean is_following;

        public void setFollowing(Boolean is_following){
            this.is_following = is_following;
        }

        /**
         * A null flag reads as false, so this boxed getter never returns null.
         */
        public Boolean getFollowing(){
            return is_following == null ? false : is_following;
        }

        public String getCommentText() {
            return comment_text;
        }

        public void setCommentText(String comment_text) {
            this.comment_text = comment_text;
        }

        public String getCommenterFirstName() {
            return commenter_first_name;
        }

        public void setCommenterFirstName(String commenter_first_name) {
            this.commenter_first_name = commenter_first_name;
        }

        /**
         * Unlike FetchReactorListResponse.ReactorUser, this getter returns null for a missing last
         * name.
         */
        public String getCommenterLastName() {
            return commenter_last_name;
        }

        public String getCommenterImageUrl() {
            return commenter_image_url;
        }

        public void setCommenterImageUrl(String commenter_image_url) {
            this.commenter_image_url = commenter_image_url;
        }

        public String getCommenterUserId() {
            return commenter_user_id;
        }

        public void setCommenterUserId(String commenter_user_id) {
            this.commenter_user_id = commenter_user_id;
        }

        /**
         * Boxed Long, so it returns null when no creation time is present.
         */
        public Long getCreatedAt() {
            return created_at;
        }

        public void setCreatedAt(Long created_at) {
            this.created_at = created_at;
        }

        public void setCommentId(String comment_id) {
            this.comment_id = comment_id;
        }
    }
}
