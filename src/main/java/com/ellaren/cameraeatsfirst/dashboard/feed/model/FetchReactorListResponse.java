/*
 * List of users who reacted to a post, each with profile fields, a review count, a follow flag and
 * a timestamp. The array itself is returned as is and may be null.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.model;

import java.io.Serializable;

public class FetchReactorListResponse  implements Serializable{
    ReactorUser[] data;
    String status;

    public String getStatus(){
        return status;
    }

    public FetchReactorListResponse.ReactorUser[] getData(){
        return data;
    }

    public class ReactorUser implements Serializable{
        String user_id;
        String user_email;
        String user_first_name;
        String user_last_name;
        String user_image_url;
        String user_age;
        String user_gender;
        Integer user_review_count;
        Boolean is_following;
        Long timestamp;


        /**
         * A null flag reads as false.
         */
        public Boolean getFollowing(){
            return is_following == null ? false : is_following;
        }

        /**
         * Missing first and last names read as empty strings, so the two can be joined without
         * null checks. The image URL is returned as is and may be null.
         */
        public String getUserLastName() {
            return user_last_name == null ? "" : user_last_name;
        }

        public Long getTimestamp(){
            return timestamp;
        }

        public String getUserId(){
            return user_id;
        }

        public void setFollowing(Boolean is_following){
            this.is_following = is_following;
        }

        public String getUserFirstName(){
            return user_first_name == null ? "" : user_first_name;
        }

        public String getUserImageUrl(){
            return user_image_url;
        }
    }

}
