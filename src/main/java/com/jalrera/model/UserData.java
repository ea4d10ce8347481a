/*
 * A plain data holder that Gson fills inside ResultEntity; it is Serializable so MainActivity can
 * receive a list of them as an intent extra.
 */
package com.jalrera.model;

import java.io.Serializable;

/**
 * One user's profile as the server sends it: ids of the connected accounts and the phone-book
 * details.
 */
public class UserData implements Serializable {

    /**
     * Field names must match the JSON keys, since Gson maps by name; a key absent from the JSON
     * leaves its field null.
     */
    private String userId;
    private String name;
    private String email;
    private String photo;
    private String mobile;
    private String secondaryEmail;
    private String facebookId;
    /**
     * The home screen treats this id and the other three network ids below as connected accounts
     * when they are non-empty.
     */
    private String twitterId;
    private String twitterUsername;
    private String instagramId;
    private String linkedinId;
    private String snapchatId;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSecondaryEmail() {
        return secondaryEmail;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getLinkedinId() {
        return linkedinId;
    }

    public String getSnapchatId() {
        return snapchatId;
    }
}
