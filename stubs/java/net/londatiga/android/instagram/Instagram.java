/*
 * Stand-in for the Instagram sign-in SDK (net.londatiga.android.instagram), which no registry
 * here serves. Signing in asks the person for the Instagram user name in a small dialog instead of
 * Instagram's own login page.
 */
package net.londatiga.android.instagram;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class Instagram {

    private Context context;
    private InstagramSession session = new InstagramSession();

    public Instagram(Context context, String clientId, String clientSecret, String redirectUri) {
        this.context = context;
    }

    public InstagramSession getSession() {
        return session;
    }

    /**
     * OK with a user name signs that user in; OK with none is an error; Cancel cancels.
     */
    public void authorize(final InstagramAuthListener listener) {
        final EditText etUsername = new EditText(context);
        etUsername.setHint("Instagram user name");
        new AlertDialog.Builder(context)
                .setTitle("Sign in to Instagram")
                .setView(etUsername)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String username = etUsername.getText().toString().trim();
                        if (username.equals("")) {
                            listener.onError("Enter your Instagram user name");
                        } else {
                            InstagramUser user = new InstagramUser();
                            user.username = username;
                            session.store(user);
                            listener.onSuccess(user);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public interface InstagramAuthListener {
        void onSuccess(InstagramUser user);

        void onError(String error);

        void onCancel();
    }
}
