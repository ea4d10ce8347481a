/*
 * Stand-in for the Instagram SDK's session: it holds the signed-in user until reset.
 */
package net.londatiga.android.instagram;

public class InstagramSession {

    private InstagramUser user;

    void store(InstagramUser user) {
        this.user = user;
    }

    public void reset() {
        user = null;
    }
}
