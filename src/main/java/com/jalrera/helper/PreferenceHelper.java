/*
 * All values live in one private preferences file as strings keyed by the constants below.
 * saveProfileData writes the twelve profile fields in one edit, and saveTwitterToken writes the
 * token pair separately. Each getter returns null for a key that was never written or was removed.
 * The logout methods remove keys, which the home screen then reads as a disconnected account.
 */
package com.jalrera.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrera.model.UserData;

/**
 * The logged-in user's profile and Twitter token, kept in SharedPreferences.
 */
public class PreferenceHelper {

    /**
     * Renaming the file or any key below makes previously saved values unreadable.
     */
    private static final String PREF_NAME = "jalrera_pref";
    private static final String USER_ID = "userId";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String PHOTO = "photo";
    private static final String MOBILE = "mobile";
    private static final String SECONDARY_EMAIL = "secondaryEmail";
    private static final String FACEBOOK_ID = "facebookId";
    private static final String TWITTER_ID = "twitterId";
    private static final String TWITTER_USERNAME = "twitterUsername";
    private static final String INSTAGRAM_ID = "instagramId";
    private static final String LINKEDIN_ID = "linkedinId";
    private static final String SNAPCHAT_ID = "snapchatId";
    /**
     * The token pair is kept apart from the profile, so saveProfileData leaves it untouched.
     */
    private static final String TWITTER_ACCESS_TOKEN = "twitterAccessToken";
    private static final String TWITTER_TOKEN_SECRET = "twitterTokenSecret";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void saveProfileData(Context context, UserData userData) {
        // putString with a null value removes the key, so a profile field missing from the
        // server's answer clears the stored one. apply makes the change visible to reads at once
        // and writes it to disk in the background.
        getPreferences(context).edit()
                .putString(USER_ID, userData.getUserId())
                .putString(NAME, userData.getName())
                .putString(EMAIL, userData.getEmail())
                .putString(PHOTO, userData.getPhoto())
                .putString(MOBILE, userData.getMobile())
                .putString(SECONDARY_EMAIL, userData.getSecondaryEmail())
                .putString(FACEBOOK_ID, userData.getFacebookId())
                .putString(TWITTER_ID, userData.getTwitterId())
                .putString(TWITTER_USERNAME, userData.getTwitterUsername())
                .putString(INSTAGRAM_ID, userData.getInstagramId())
                .putString(LINKEDIN_ID, userData.getLinkedinId())
                .putString(SNAPCHAT_ID, userData.getSnapchatId())
                .apply();
    }

    public static void saveTwitterToken(Context context, String accessToken, String tokenSecret) {
        // Called by the Twitter sign-in task before it hands the token to its callback.
        getPreferences(context).edit()
                .putString(TWITTER_ACCESS_TOKEN, accessToken)
                .putString(TWITTER_TOKEN_SECRET, tokenSecret)
                .apply();
    }

    /**
     * ServerConnection also reads this value and sends it as the userId header.
     */
    public static String getUserId(Context context) {
        return getString(context, USER_ID);
    }

    public static String getEmail(Context context) {
        return getString(context, EMAIL);
    }

    public static String getMobileNo(Context context) {
        return getString(context, MOBILE);
    }

    public static String getSecondaryEmail(Context context) {
        return getString(context, SECONDARY_EMAIL);
    }

    public static String getTwitterId(Context context) {
        return getString(context, TWITTER_ID);
    }

    public static String getInstagramId(Context context) {
        return getString(context, INSTAGRAM_ID);
    }

    public static String getLinkedinId(Context context) {
        return getString(context, LINKEDIN_ID);
    }

    public static String getSnapchatId(Context context) {
        return getString(context, SNAPCHAT_ID);
    }

    public static String getTwitterAccessToken(Context context) {
        return getString(context, TWITTER_ACCESS_TOKEN);
    }

    public static String getTwitterTokenSecret(Context context) {
        return getString(context, TWITTER_TOKEN_SECRET);
    }

    public static void logoutTwitter(Context context) {
        // Removes the Twitter id and username along with the token pair, so both the home icon and
        // the stored credentials reset.
        getPreferences(context).edit()
                .remove(TWITTER_ID)
                .remove(TWITTER_USERNAME)
                .remove(TWITTER_ACCESS_TOKEN)
                .remove(TWITTER_TOKEN_SECRET)
                .apply();
    }

    public static void logoutInstagram(Context context) {
        // Only the id is removed; other profile fields stay.
        getPreferences(context).edit().remove(INSTAGRAM_ID).apply();
    }

    public static void logoutLinkedIn(Context context) {
        getPreferences(context).edit().remove(LINKEDIN_ID).apply();
    }

    public static void logoutSnapChat(Context context) {
        getPreferences(context).edit().remove(SNAPCHAT_ID).apply();
    }
}
