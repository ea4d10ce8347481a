package com.jalrera.model;

import java.util.List;

/**
 * A server answer: status is "success" or "failure" and message is shown to the user.
 */
public class ResultEntity {

    private String status;
    private String message;
    private UserData userData;
    private List<UserData> friendData;
    private UserData scanUserData;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<UserData> getFriendData() {
        return friendData;
    }

    public UserData getScanUserData() {
        return scanUserData;
    }
}
