/*
 * Holds one fetched-user reply as plain objects: a status and a data block that nests the saved
 * profile, up to four social account blocks and the insider answer. There are no constructors and
 * almost no setters, so the fields are filled from outside, and they keep snake_case names while
 * the getters use camelCase. Every nested class is a non-static inner class, so each instance
 * belongs to the object that encloses it. All of them are Serializable, so the whole tree can be
 * passed along as one value.
 */
package com.ellaren.cameraeatsfirst.login.model;

import java.io.Serializable;

/**
 * A known user has system_user_info; a new one has only the google or facebook block the sign-in
 * gave. insider_accepted stays null until the user has answered the insider campaign.
 */
public class FetchUserResponse implements Serializable {
    String status;
    Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * Any block the reply leaves out stays null here. Callers therefore check getSystemUserInfo()
     * or getGoogle() for null before reading names from them.
     */
    public class Data implements Serializable {
        SystemUserInfo system_user_info;
        TwitterInfo twitter;
        InstagramInfo instagram;
        FacebookInfo facebook;
        GoogleInfo google;
        Boolean insider_accepted;

        public SystemUserInfo getSystemUserInfo() {
            return system_user_info;
        }

        public TwitterInfo getTwitter() {
            return twitter;
        }

        public InstagramInfo getInstagram() {
            return instagram;
        }

        public FacebookInfo getFacebook() {
            return facebook;
        }

        public GoogleInfo getGoogle() {
            return google;
        }

        /**
         * Returns a Boolean, so code that writes if (data.getInsiderAccepted()) unboxes it and
         * throws a NullPointerException for a user who has not answered yet; comparing with
         * Boolean.TRUE avoids that.
         */
        public Boolean getInsiderAccepted() {
            return insider_accepted;
        }

        /**
         * The saved profile, read into utils.UserProfile.
         */
        public class SystemUserInfo implements Serializable {
            String first_name;
            String last_name;
            String image_url;
            String phone;
            String bio;
            String website;

            public String getFirstName() {
                return first_name;
            }

            public String getLastName() {
                return last_name;
            }

            public String getImageUrl() {
                return image_url;
            }

            public String getPhone() {
                return phone;
            }

            public String getBio() {
                return bio;
            }

            public String getWebsite() {
                return website;
            }
        }

        /**
         * Unlike the Facebook and Google blocks, this one and InstagramInfo can change both their
         * privacy flag and user name after the reply is read. is_private is a primitive, so it
         * reads false unless something sets it.
         */
        public class TwitterInfo implements Serializable {
            boolean is_private;
            String user_name;

            public boolean isPrivate() {
                return is_private;
            }

            public void setPrivate(boolean is_private) {
                this.is_private = is_private;
            }

            public String getUserName() {
                return user_name;
            }

            public void setUserName(String user_name) {
                this.user_name = user_name;
            }
        }

        /**
         * Same shape as TwitterInfo, with the same false default for is_private.
         */
        public class InstagramInfo implements Serializable {
            boolean is_private;
            String user_name;

            public boolean isPrivate() {
                return is_private;
            }

            public void setPrivate(boolean is_private) {
                this.is_private = is_private;
            }

            public String getUserName() {
                return user_name;
            }

            public void setUserName(String user_name) {
                this.user_name = user_name;
            }
        }

        /**
         * Extends the Twitter shape with email, name parts and id. Only is_private and user_name
         * can be changed after the reply is read; the rest have getters alone.
         */
        public class FacebookInfo implements Serializable {
            boolean is_private;
            String user_name;
            String email;
            String first_name;
            String last_name;
            String id;

            public boolean isPrivate() {
                return is_private;
            }

            public void setPrivate(boolean is_private) {
                this.is_private = is_private;
            }

            public String getUserName() {
                return user_name;
            }

            public void setUserName(String user_name) {
                this.user_name = user_name;
            }

            public String getEmail() {
                return email;
            }

            public String getFirstName() {
                return first_name;
            }

            public String getLastName() {
                return last_name;
            }

            public String getId() {
                return id;
            }
        }

        /**
         * Read-only: every field has a getter and none has a setter, and each is null when the
         * reply omits it, image_url included.
         */
        public class GoogleInfo implements Serializable {
            String email;
            String first_name;
            String last_name;
            String id;
            String gender;
            String image_url;

            public String getEmail() {
                return email;
            }

            public String getFirstName() {
                return first_name;
            }

            public String getLastName() {
                return last_name;
            }

            public String getId() {
                return id;
            }

            public String getGender() {
                return gender;
            }

            public String getImageUrl() {
                return image_url;
            }
        }
    }
}
