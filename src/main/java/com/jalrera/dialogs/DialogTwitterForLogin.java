/*
 * Shows a dialog that links or unlinks a Twitter account, with the mode fixed by the loginTime
 * flag passed in. In link mode, tapping tvConnect runs TwitterTokenGetAsync with the given Twitter
 * object. The AccessToken goes first to the caller's callback and then, as type "tw", to the
 * social-login endpoint through updateUserProfile. In unlink mode the same text reads REMOVE and
 * removeSocial posts type "tw" to the remove endpoint. Each request dismisses the dialog when its
 * answer arrives, whatever the result, and a tap outside the inner panel dismisses it at once.
 */
package com.jalrera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.asyncTask.TwitterTokenGetAsync;
import com.jalrera.fragment.HomeFragment;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.ResultEntity;
import com.lens.add.R;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class DialogTwitterForLogin extends Dialog {

    private LinearLayout parentLayout, childLayout;
    private TextView tvTitle, tvMessage, tvConnect;

    Context context;
    /**
     * True selects the connect flow and false the remove flow; it is read only in init, so it must
     * be set before the dialog is first shown.
     */
    private boolean loginTime;
    private Twitter twitter;
    /**
     * Receives the token only in connect mode; the remove flow never calls it.
     */
    private AsyncTaskCallback<AccessToken> callback;
    /**
     * The caller's views, changed from the request callbacks to show the new link state on the
     * caller's screen.
     */
    private ImageView ivTwitter;
    private TextView tvConnected;

    public DialogTwitterForLogin(@NonNull Context context, Twitter twitter, ImageView ivTwitter, TextView tvConnected, boolean loginTime, AsyncTaskCallback<AccessToken> callback) {
        super(context);
        this.twitter = twitter;
        this.context = context;
        this.ivTwitter = ivTwitter;
        this.loginTime = loginTime;
        this.callback = callback;
        this.tvConnected = tvConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animation style applies to the dialog window when it shows and hides.
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_twitter_login);
        setCanceledOnTouchOutside(true);
        // A full-screen, transparent window lets parentLayout cover the whole screen and act as
        // the outside-tap area around childLayout.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();

    }


    private void init() {
        parentLayout = findViewById(R.id.parentLayout);
        childLayout = findViewById(R.id.childLayout);

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        tvConnect = findViewById(R.id.tvConnect);

        // Both modes use the same layout; the else branch only relabels it and swaps the click
        // action.
        if (loginTime) {
            tvConnect.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TwitterTokenGetAsync twitterTokenGetAsync = new TwitterTokenGetAsync(context, twitter, new AsyncTaskCallback<AccessToken>() {
                        @Override
                        public void execute(AccessToken data) {
                            // The caller gets the token before the dialog closes, so the callback
                            // still runs while the dialog's views exist. The dialog closes once
                            // the account, "twitterUserId,screenName", has been posted.
                            callback.execute(data);
                            updateUserProfile(data.getUserId() + "," + data.getScreenName(), "tw");
                        }
                    });
                    twitterTokenGetAsync.execute();
                }
            });
        } else {
            tvConnect.setText("REMOVE");
            tvTitle.setText("Remove Twitter");
            tvMessage.setText("Do you wish to disconnect your twitter account?");

            tvConnect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    removeSocial("tw");
                }
            });
        }


        parentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogTwitterForLogin.this.dismiss();
            }
        });

        childLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only takes the tap, so that it does not reach parentLayout.
            }
        });
    }

    /**
     * Builds {"socialId": socialID, "type": type}. For example, user id 12345 with screen name
     * "abc" gives socialId "12345,abc". A JSONException is only logged, and the request is still
     * sent with whatever keys were put.
     */
    private void updateUserProfile(String socialID, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("socialId", socialID);
            jsonObject.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getResources().getString(R.string.socialLoginApi);
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(context, false, url, jsonObject, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                // A null answer skips the profile save and icon change but still closes the dialog
                // below.
                if (data != null) {
                    if (data.getStatus().equals("success")) {
                        // On success the returned user data replaces the stored profile, and the
                        // caller's icon switches to the connected image.
                        PreferenceHelper.saveProfileData(context, data.getUserData());
                        ivTwitter.setImageResource(R.drawable.twitter_img);
                    }
                }
                DialogTwitterForLogin.this.dismiss();
            }
        });
        postDataAsyncTask.execute();
    }

    /**
     * The request body holds only the type; no account id is sent for removal.
     */
    private void removeSocial(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getResources().getString(R.string.removeSocial);
        PostDataAsyncTask task = new PostDataAsyncTask(context, false, url, jsonObject, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                // Only a "success" answer clears the local Twitter login; any other keeps it, as
                // the server keeps the link.
                if (data != null && data.getStatus().equals("success")) {
                    PreferenceHelper.logoutTwitter(context);
                    Toast.makeText(context, "You are logged out from twitter", Toast.LENGTH_SHORT).show();
                    ivTwitter.setImageResource(R.drawable.twitter_grey_icon);
                    // Reads HomeFragment.count without changing it, so a count of 3 shows "2
                    // accounts connected" while the static value stays 3.
                    int count = HomeFragment.count - 1;
                    tvConnected.setText(count + " accounts connected");
                }
                DialogTwitterForLogin.this.dismiss();
            }
        });
        task.execute();

    }
}
