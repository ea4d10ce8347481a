/*
 * Stand-in for the LinkedIn mobile SDK's session manager, which no registry here serves. Signing
 * in asks the person for the member's name, email and public profile URL in a small dialog
 * instead of LinkedIn's own app.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

public class LISessionManager {

    private static LISessionManager instance;
    private JSONObject member;

    public static LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * OK signs in the member typed in; Cancel, or an empty name, is an authorisation error.
     */
    public void init(Activity activity, Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText etName = addField(layout, "Name");
        final EditText etEmail = addField(layout, "Email");
        final EditText etProfileUrl = addField(layout, "Public profile URL");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in to LinkedIn")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etName.getText().toString().trim();
                        if (name.equals("")) {
                            listener.onAuthError(new LIAuthError("No member given"));
                            return;
                        }
                        int space = name.indexOf(' ');
                        try {
                            member = new JSONObject()
                                    .put("formattedName", name)
                                    .put("firstName", space < 0 ? name : name.substring(0, space))
                                    .put("lastName", space < 0 ? "" : name.substring(space + 1))
                                    .put("emailAddress", etEmail.getText().toString().trim())
                                    .put("publicProfileUrl", etProfileUrl.getText().toString().trim());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        listener.onAuthSuccess();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAuthError(new LIAuthError("Sign-in cancelled"));
                    }
                })
                .show();
    }

    private static EditText addField(LinearLayout layout, String hint) {
        EditText editText = new EditText(layout.getContext());
        editText.setHint(hint);
        layout.addView(editText);
        return editText;
    }

    JSONObject getMember() {
        return member;
    }

    public void clearSession() {
        member = null;
    }
}
