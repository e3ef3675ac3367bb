// Stand-in for SimpleAuth's SocialUser (com.jaychang:simpleauth), which isn't served here: the
// account a social sign-in connected.
package com.jaychang.sa;

public class SocialUser {

    public String userId;
    public String username;

    public SocialUser(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }
}
