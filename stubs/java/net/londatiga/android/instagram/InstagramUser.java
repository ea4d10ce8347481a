/*
 * Stand-in for the Instagram SDK's signed-in user.
 */
package net.londatiga.android.instagram;

public class InstagramUser {

    public String username;

    @Override
    public String toString() {
        return "InstagramUser " + username;
    }
}
