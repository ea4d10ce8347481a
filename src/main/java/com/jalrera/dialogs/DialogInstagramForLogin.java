/*
 * Dialog that either connects an Instagram account or disconnects it, depending on the loginTime
 * flag. In connect mode the confirm view starts Instagram authorization, and the resulting user
 * goes to the callback. In remove mode it posts a removal request to the server. On success it
 * resets the session, clears the saved login, greys the caller's icon and rewrites the caller's
 * connected-accounts label. The icon and label are views owned by the caller and are changed
 * directly from here.
 */
package com.jalrera.dialogs;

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
import com.lens.add.R;

import net.londatiga.android.instagram.Instagram;
import net.londatiga.android.instagram.InstagramSession;
import net.londatiga.android.instagram.InstagramUser;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogInstagramForLogin extends Dialog {

    Context context;
    private LinearLayout parentLayout, childLayout;
    private TextView tvTitle, tvMessage, tvConnect;
    private AsyncTaskCallback<InstagramUser> callback;
    private InstagramSession mInstagramSession;
    private ImageView ivInstagram;
    /**
     * True shows the connect flow; false switches the texts and click action to the removal flow.
     */
    private boolean loginTime;
    private TextView tvConnected;

    public DialogInstagramForLogin(@NonNull Context context, Instagram instagram, InstagramSession mInstagramSession, ImageView ivInstagram, TextView tvConnected, boolean loginTime, AsyncTaskCallback<InstagramUser> callback) {
        super(context);
        this.instagram = instagram;
        this.mInstagramSession = mInstagramSession;
        this.context = context;
        this.ivInstagram = ivInstagram;
        this.loginTime = loginTime;
        this.tvConnected = tvConnected;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_instagram_login);
        setCanceledOnTouchOutside(true);
        // The full-screen transparent window lets parentLayout act as the outside area that
        // dismisses the dialog.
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
                public void onClick(View view) {
                    // Authorization finishes later; its outcome arrives in mAuthListener rather
                    // than here.
                    instagram.authorize(mAuthListener);
                }
            });

        } else {
            // Remove mode keeps the same layout and only replaces its texts and click action.
            tvConnect.setText("REMOVE");
            tvTitle.setText("Remove Instagram");
            tvMessage.setText("Do you wish to disconnect your Instagram account?");
            tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSocial("instagram");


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
     * Built when the dialog is constructed, and reads callback only when a result arrives. Only a
     * success reaches the callback and closes the dialog; an error or cancel leaves it open
     * unchanged.
     */
    private Instagram.InstagramAuthListener mAuthListener = new Instagram.InstagramAuthListener() {
        public void onSuccess(InstagramUser user) {
            Log.e("sa", "" + user);
            callback.execute(user);

            dismiss();


        }

        public void onError(String error) {
        }

        public void onCancel() {
        }
    };
    /**
     * Set in the constructor and used only when the connect view is tapped in connect mode.
     */
    private Instagram instagram;

    private void removeSocial(String type) {
        // The request body carries only the account type, here "instagram".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is read from string resources rather than built here.
        String url = context.getResources().getString(R.string.removeSocial);

        // No progress dialog is shown for this request.
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(context, false, url, jsonObject,
                new AsyncTaskCallback<ResultEntity>() {
                    @Override
                    public void execute(ResultEntity data) {

                        // Only a "success" answer resets the session, the saved preference and the
                        // icon; any other keeps them, as the server keeps the link.
                        if (data != null && data.getStatus().equals("success")) {
                            mInstagramSession.reset();
                            PreferenceHelper.logoutInstagram(context);
                            Toast.makeText(context, "Instagram disconnected successfully", Toast.LENGTH_SHORT).show();
                            ivInstagram.setImageResource(R.drawable.instagram_grey_icon);
                            // HomeFragment.count is only read, not decremented, so with count 3
                            // the label shows "2 accounts connected" while count stays 3.
                            int count = HomeFragment.count - 1;
                            tvConnected.setText(count + " accounts connected");
                        }
                        // The dialog closes after any reply that reaches this callback, whether or
                        // not the removal succeeded.
                        dismiss();
                    }
                });
        postDataAsyncTask.execute();

    }
}
