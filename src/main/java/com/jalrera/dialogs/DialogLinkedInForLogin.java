/*
 * Dialog that either connects a LinkedIn account or disconnects it, chosen by the loginTime flag.
 * Connecting runs LinkedIn SDK authorization, then a profile request, and passes the user id taken
 * from the public profile URL to the callback. Removing posts the account type to the server. On a
 * success status it clears the SDK session and the saved login, greys the caller's icon and
 * rewrites the caller's connected-accounts label. The LinkedIn SDK is reached through the
 * application context that FacebookSdk exposes.
 */
package com.jalrera.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.fragment.HomeFragment;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.ResultEntity;
import com.facebook.FacebookSdk;
import com.lens.add.R;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogLinkedInForLogin extends Dialog {

    Context context;
    private LinearLayout parentLayout, childLayout;
    private TextView tvTitle, tvMessage, tvConnect;
    private ImageView ivLinkedIn;
    /**
     * True shows the connect flow; false rewrites the texts and click action for removal.
     */
    private boolean loginTime;
    private AsyncTaskCallback<String> callback;
    private TextView tvConnected;

    public DialogLinkedInForLogin(@NonNull Context context, ImageView ivLinkedIn, TextView tvConnected, boolean loginTime, AsyncTaskCallback<String> callback) {
        super(context);
        this.context = context;
        this.ivLinkedIn = ivLinkedIn;
        this.loginTime = loginTime;
        this.callback = callback;
        this.tvConnected = tvConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_linkedin_login);
        setCanceledOnTouchOutside(true);
        // A full-screen transparent window makes parentLayout the outside area that closes the
        // dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();

    }

    private void init() {
        parentLayout = findViewById(R.id.parentLayout);
        childLayout = findViewById(R.id.childLayout);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        tvConnect = findViewById(R.id.tvConnect);
        if (loginTime) {
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginLinkedIn();
                }
            });
        } else {
            tvConnect.setText("REMOVE");
            tvTitle.setText("Remove LinkedIn");
            tvMessage.setText("Do you wish to disconnect your LinkedIn account?");
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSocial("in");
                }
            });
        }

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only takes the tap, so that it does not reach parentLayout.
            }
        });
    }

    /**
     * Authorizes first, then requests the profile fields in topCardUrl; the callback runs only
     * after both steps succeed and an id is found.
     */
    private void loginLinkedIn() {
        // The cast requires the dialog's context to be an Activity; any other context throws
        // ClassCastException.
        LISessionManager.getInstance(FacebookSdk.getApplicationContext()).init((Activity) context,
                buildScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        // The profile request starts only after authorization has succeeded.
                        APIHelper apiHelper = APIHelper.getInstance(FacebookSdk.getApplicationContext());
                        apiHelper.getRequest(context, topCardUrl, new ApiListener() {

                            public void onApiSuccess(ApiResponse apiResponse) {
                                try {

                                    // Each get throws JSONException when its field is absent,
                                    // which skips the rest of the block, including dismiss, and
                                    // leaves the dialog open.
                                    String email = apiResponse.getResponseDataAsJson().get("emailAddress").toString();
                                    String username = apiResponse.getResponseDataAsJson().get("formattedName").toString();
                                    String firstName = apiResponse.getResponseDataAsJson().get("firstName").toString();
                                    String lastName = apiResponse.getResponseDataAsJson().get("lastName").toString();
                                    String linkedInUrl = apiResponse.getResponseDataAsJson().getString("publicProfileUrl");
                                    // the user id is the last path segment of the public profile url
                                    int pos = linkedInUrl.lastIndexOf("/");
                                    // For a URL ending in "/in/abc123", pos points at the last
                                    // slash and result is "abc123"; with no slash, pos is -1 and
                                    // the whole URL is kept.
                                    String result = linkedInUrl.substring(pos + 1, linkedInUrl.length());
                                    // A URL that ends with a slash yields an empty result, which
                                    // takes the toast branch instead of the callback.
                                    if (result != null && !result.equalsIgnoreCase("")) {

                                        callback.execute(result);
                                    } else {
                                        Toast.makeText(context, "There is some problem while fetching user id", Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs after either branch, so the dialog closes even when no
                                    // id was found.
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            // A failed profile request is only logged; the dialog stays open.
                            public void onApiError(LIApiError liApiError) {
                                Log.e("error", liApiError.toString() + "");
                            }
                        });

                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                        // A failed authorization only shows a toast and leaves the dialog open for
                        // another try.
                        Toast.makeText(context, "LinkedIn Authorization Failed", Toast.LENGTH_LONG).show();
                    }
                }, true);
    }

    /**
     * Profile fields requested in one call; of these, the code reads the email, the formatted,
     * first and last names, and the public profile URL.
     */
    private static final String topCardUrl = "https://api.linkedin.com/v1/people/~:(first-name,last-name,email-address,formatted-name,"
            + "phone-numbers,public-profile-url,picture-url,picture-urls::(original))";

    /**
     * Asks for read access to the basic profile and the email address.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }


    private void removeSocial(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body holds only the type, which is "in" for this dialog.
            jsonObject.put("type", type);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint comes from the same removeSocial string resource that the Instagram dialog
        // uses.
        String url = context.getResources().getString(R.string.removeSocial);

        // Posted without a progress dialog.
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(context, false, url, jsonObject,
                new AsyncTaskCallback<ResultEntity>() {
                    @Override
                    public void execute(ResultEntity data) {
                        // Only a "success" answer clears the session, the saved preference and the
                        // icon; any other keeps them, as the server keeps the link.
                        if (data != null && data.getStatus().equals("success")) {
                            // Obtained with the same getInstance call on the application context
                            // that loginLinkedIn uses.
                            LISessionManager sessionManager = LISessionManager.getInstance(FacebookSdk.getApplicationContext());
                            sessionManager.clearSession();
                            PreferenceHelper.logoutLinkedIn(context);
                            Toast.makeText(context, "LinkedIn disconnected successfully", Toast.LENGTH_SHORT).show();
                            ivLinkedIn.setImageResource(R.drawable.linkedin_grey);
                            // Only the label shows the lower count; HomeFragment.count itself is
                            // read, not changed, so a count of 2 shows "1 accounts connected".
                            int count = HomeFragment.count - 1;
                            tvConnected.setText(count + " accounts connected");
                        }
                        // Closes on any reply that reaches this callback, success or not.
                        dismiss();
                    }
                });
        postDataAsyncTask.execute();

    }
}
