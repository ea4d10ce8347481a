/*
 * The view is built and wired in onCreateView. Icon states are recomputed on every onResume and
 * after any dialog closes, so saved state decides what counts as connected. Each dialog gets its
 * icon and the label, and each of the four networks also gets a flag that is true when no id is
 * saved. For Instagram, LinkedIn and SnapChat the dialog's callback posts the new id to the
 * social-login API. A successful answer then replaces the saved profile and redraws the icons.
 */
package com.jalrera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.dialogs.DialogInstagramForLogin;
import com.jalrera.dialogs.DialogLinkedInForLogin;
import com.jalrera.dialogs.DialogPhonebook;
import com.jalrera.dialogs.DialogSnapChat;
import com.jalrera.dialogs.DialogTwitterForLogin;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.ResultEntity;
import com.lens.add.R;

import net.londatiga.android.instagram.Instagram;
import net.londatiga.android.instagram.InstagramUser;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Home tab: one icon per network, coloured when that account is connected and grey when not.
 * Tapping an icon opens its dialog to connect the account, or to remove it when connected.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * The number of connected accounts, which the dialogs read to update the label.
     */
    public static int count;

    /**
     * Kept so init can look up the child views after inflation.
     */
    private View rootView;
    private ImageView ivTwitter, ivInstagram, ivLinkedIn, ivSnapChat, ivPhoneBook;
    private TextView tvConnected;
    /**
     * Built once per view in init and reused; its session is handed to the Instagram dialog.
     */
    private Instagram instagram;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        init();
        return rootView;
    }

    private void init() {
        ivTwitter = rootView.findViewById(R.id.ivTwitter);
        ivInstagram = rootView.findViewById(R.id.ivInstagram);
        ivLinkedIn = rootView.findViewById(R.id.ivLinkedIn);
        ivSnapChat = rootView.findViewById(R.id.ivSnapChat);
        ivPhoneBook = rootView.findViewById(R.id.ivPhoneBook);
        tvConnected = rootView.findViewById(R.id.tvConnected);
        ivTwitter.setOnClickListener(this);
        ivInstagram.setOnClickListener(this);
        ivLinkedIn.setOnClickListener(this);
        ivSnapChat.setOnClickListener(this);
        ivPhoneBook.setOnClickListener(this);

        // Client id, secret and redirect URI come from string resources.
        instagram = new Instagram(getActivity(), getString(R.string.instagram_client_id),
                getString(R.string.instagram_client_secret), getString(R.string.instagram_redirect_uri));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up accounts connected or removed while the fragment was not
        // showing.
        showAccounts();
    }

    /**
     * Colours each icon by the saved profile, and counts and shows the connected accounts.
     */
    private void showAccounts() {
        Context context = getActivity();
        // Each showAccount call adds 1 or 0, so with Twitter and the phone book connected count is
        // 2 and the label reads "2 accounts connected". The phone book state comes from
        // DialogPhonebook.isConnected instead of a saved id.
        count = showAccount(ivTwitter, isSet(PreferenceHelper.getTwitterId(context)), R.drawable.twitter_img, R.drawable.twitter_grey_icon)
                + showAccount(ivInstagram, isSet(PreferenceHelper.getInstagramId(context)), R.drawable.instagram_icon, R.drawable.instagram_grey_icon)
                + showAccount(ivLinkedIn, isSet(PreferenceHelper.getLinkedinId(context)), R.drawable.linkedin, R.drawable.linkedin_grey)
                + showAccount(ivSnapChat, isSet(PreferenceHelper.getSnapchatId(context)), R.drawable.snapchat_icon, R.drawable.snapchat_grey_icon)
                + showAccount(ivPhoneBook, DialogPhonebook.isConnected(context), R.drawable.phonebook, R.drawable.phonebook_grey);
        tvConnected.setText(count + " accounts connected");
    }

    private int showAccount(ImageView icon, boolean connected, int connectedIcon, int greyIcon) {
        // Sets the coloured or grey drawable and returns 1 or 0 so the caller can sum the results.
        icon.setImageResource(connected ? connectedIcon : greyIcon);
        return connected ? 1 : 0;
    }

    private static boolean isSet(String id) {
        // Both null (key never saved, or removed) and the empty string count as not connected.
        return id != null && !id.equals("");
    }

    @Override
    public void onClick(View view) {
        Context context = getActivity();
        switch (view.getId()) {
            case R.id.ivTwitter:
                // A fresh Twitter instance is made per tap and given the consumer key and secret
                // from resources before the dialog uses it.
                Twitter twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(getString(R.string.CONSUMER_KEY), getString(R.string.CONSUMER_SECRET));
                // The flag is true when no Twitter id is saved, meaning the dialog should connect
                // rather than remove.
                showDialog(new DialogTwitterForLogin(context, twitter, ivTwitter, tvConnected,
                        !isSet(PreferenceHelper.getTwitterId(context)), new AsyncTaskCallback<AccessToken>() {
                    @Override
                    public void execute(AccessToken data) {
                        // The dialog itself posts the signed-in account to the server.
                    }
                }));
                break;
            case R.id.ivInstagram:
                showDialog(new DialogInstagramForLogin(context, instagram, instagram.getSession(), ivInstagram, tvConnected,
                        !isSet(PreferenceHelper.getInstagramId(context)), new AsyncTaskCallback<InstagramUser>() {
                    @Override
                    public void execute(InstagramUser user) {
                        // The Instagram username is what is posted as the social id, with type
                        // instagram.
                        updateUserProfile(user.username, "instagram");
                    }
                }));
                break;
            case R.id.ivLinkedIn:
                showDialog(new DialogLinkedInForLogin(context, ivLinkedIn, tvConnected,
                        !isSet(PreferenceHelper.getLinkedinId(context)), new AsyncTaskCallback<String>() {
                    @Override
                    public void execute(String linkedInId) {
                        // LinkedIn ids are posted with type in.
                        updateUserProfile(linkedInId, "in");
                    }
                }));
                break;
            case R.id.ivSnapChat:
                showDialog(new DialogSnapChat(context, !isSet(PreferenceHelper.getSnapchatId(context)), ivSnapChat, tvConnected,
                        new AsyncTaskCallback<String>() {
                    @Override
                    public void execute(String snapChatId) {
                        updateUserProfile(snapChatId, "snapchat");
                    }
                }));
                break;
            case R.id.ivPhoneBook:
                // The phone book dialog takes no flag and no callback; its state is read back
                // through DialogPhonebook.isConnected.
                showDialog(new DialogPhonebook(context, ivPhoneBook, tvConnected));
                break;
        }
    }

    /**
     * The dialogs change the label from count, which they leave as it is; on closing, the icons
     * and count are read again from the saved profile.
     */
    private void showDialog(Dialog dialog) {
        // Set before show so every way of closing the dialog triggers the refresh.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showAccounts();
            }
        });
        dialog.show();
    }

    /**
     * Posts a newly connected account; on "success" the returned profile is saved and shown.
     */
    private void updateUserProfile(String socialId, String type) {
        // The body holds two keys, socialId and type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("socialId", socialId);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.socialLoginApi);
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(getActivity(), true, url, jsonObject, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                // A null answer shows nothing; any other answer shows its message whatever the
                // status.
                if (data != null) {
                    Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_LONG).show();
                    if (data.getStatus().equals("success")) {
                        // The whole returned profile replaces the saved one, so ids of the other
                        // networks follow the server's copy too.
                        PreferenceHelper.saveProfileData(getActivity(), data.getUserData());
                        showAccounts();
                    }
                }
            }
        });
        postDataAsyncTask.execute();
    }
}
