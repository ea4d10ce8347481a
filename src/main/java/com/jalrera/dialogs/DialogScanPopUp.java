/*
 * Shows the profile of a scanned user, with one row per linked service. A row is visible only when
 * that user has a usable id. init stores each service id as the tag of its row, and onClick reads
 * the tag back to open the service's app or web page. For the phone book row, onClick opens a
 * prefilled contact form instead. Twitter is handled differently: that row follows the user
 * through the FollowUser background task, fetching an access token first with TwitterTokenGetAsync
 * when none is saved. DialogListener is told when the dialog is created and when it is closed by
 * the cross icon or the back key.
 */
package com.jalrera.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.TwitterTokenGetAsync;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.UserData;
import com.lens.add.R;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class DialogScanPopUp extends Dialog implements View.OnClickListener {
    TextView tvName;
    private ImageView ivCrossIcon;
    LinearLayout llFacebook;
    LinearLayout llTwitter;
    LinearLayout llInstagram;
    LinearLayout llSnapchat;
    LinearLayout llLinkedIn;
    LinearLayout llPhonebook;
    Context context;
    private UserData scanUserData;
    private Twitter twitter;
    DialogListener dialogListener;

    public DialogScanPopUp(Context context, UserData scanUserData,DialogListener dialogListener) {
        super(context);
        this.context = context;
        this.dialogListener=dialogListener;
        this.scanUserData = scanUserData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_scan_pop_up);
        getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The listener hears about visibility from onCreate, so it is called once when the dialog
        // is first built, not on each show.
        dialogListener.onDialogVisible(true);
        initializeTwitter();
        init();
    }

    /**
     * This Twitter instance carries only the consumer key and secret. It is used only by
     * TwitterTokenGetAsync when no access token is saved; FollowUser builds its own authorised
     * instance.
     */
    private void initializeTwitter() {
        String consumerKey = context.getString(R.string.CONSUMER_KEY);
        String consumerSecret = context.getString(R.string.CONSUMER_SECRET);
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
    }

    private void init() {
        tvName=findViewById(R.id.tvName);
        tvName.setText(scanUserData.getName());
        ivCrossIcon = findViewById(R.id.ivCrossIcon);
        llFacebook = findViewById(R.id.llFacebook);
        llTwitter = findViewById(R.id.llTwitter);
        llInstagram = findViewById(R.id.llInstagram);
        llSnapchat = findViewById(R.id.llSnapchat);
        llLinkedIn = findViewById(R.id.llLinkedIn);
        llPhonebook = findViewById(R.id.llPhonebook);

        // Each service row is shown only for a non-null, non-empty id and removed from the layout
        // otherwise, so hidden rows take no space.
        if(scanUserData.getFacebookId()!=null&&!scanUserData.getFacebookId().equalsIgnoreCase("")){
            llFacebook.setVisibility(View.VISIBLE);
        }else{
            llFacebook.setVisibility(View.GONE);
        }

        if(scanUserData.getTwitterId()!=null&&!scanUserData.getTwitterId().equalsIgnoreCase("")){
            llTwitter.setVisibility(View.VISIBLE);
        }else{
            llTwitter.setVisibility(View.GONE);
        }

        if(scanUserData.getInstagramId()!=null&&!scanUserData.getInstagramId().equalsIgnoreCase("")){
            llInstagram.setVisibility(View.VISIBLE);
        }else{
            llInstagram.setVisibility(View.GONE);
        }

        if(scanUserData.getSnapchatId()!=null&&!scanUserData.getSnapchatId().equalsIgnoreCase("")){
            llSnapchat.setVisibility(View.VISIBLE);
        }else{
            llSnapchat.setVisibility(View.GONE);
        }

        if(scanUserData.getLinkedinId()!=null&&!scanUserData.getLinkedinId().equalsIgnoreCase("")){
            llLinkedIn.setVisibility(View.VISIBLE);
        }else{
            llLinkedIn.setVisibility(View.GONE);
        }

        // The phone book row needs only one of the two contact details: a non-empty secondary
        // email or a mobile number other than "0".
        if((scanUserData.getSecondaryEmail() != null && !scanUserData.getSecondaryEmail().equalsIgnoreCase(""))||(scanUserData.getMobile() != null && !scanUserData.getMobile().equalsIgnoreCase("0"))) {
            llPhonebook.setVisibility(View.VISIBLE);
        }else{
            llPhonebook.setVisibility(View.GONE);
        }

        // The ids ride on the rows as tags for onClick. The phone book row gets no tag because its
        // click reads scanUserData directly.
        llFacebook.setTag(scanUserData.getFacebookId());
        llTwitter.setTag(scanUserData.getTwitterId());
        llInstagram.setTag(scanUserData.getInstagramId());
        llSnapchat.setTag(scanUserData.getSnapchatId());
        llLinkedIn.setTag(scanUserData.getLinkedinId());
        clickListener();
    }

    private void clickListener() {
        ivCrossIcon.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llTwitter.setOnClickListener(this);
        llInstagram.setOnClickListener(this);
        llSnapchat.setOnClickListener(this);
        llLinkedIn.setOnClickListener(this);
        llPhonebook.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // All rows and the cross icon share this one listener, which is dispatched by view id.
        switch (v.getId()) {
            case R.id.ivCrossIcon:
                dismiss();
                // Closing with the cross reports a back press too, so the listener treats it the
                // same as the back key in onBackPressed.
                dialogListener.onDialogBackPress(true);
                break;
            case R.id.llFacebook:
                String facebookId = (String) llFacebook.getTag();
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                // The URL form depends on whether and which Facebook app is installed; see
                // getFacebookPageURL.
                String facebookUrl = getFacebookPageURL(context, facebookId);
                facebookIntent.setData(Uri.parse(facebookUrl));
                context.startActivity(facebookIntent);
                break;
            case R.id.llTwitter:
                final String twitterID=(String)llTwitter.getTag();
                // When a non-empty token is saved, the follow starts at once. Otherwise the token
                // is fetched first and the follow starts in the callback. That callback ignores
                // the AccessToken it receives, because FollowUser reads the token and secret from
                // PreferenceHelper.
                if (PreferenceHelper.getTwitterAccessToken(context) != null&&!PreferenceHelper.getTwitterAccessToken(context).equalsIgnoreCase("")) {
                    FollowUser followUser=new FollowUser(twitterID);
                    followUser.execute();
                } else {
                    TwitterTokenGetAsync twitterTokenGetAsync = new TwitterTokenGetAsync(context, twitter, new AsyncTaskCallback<AccessToken>() {
                        @Override
                        public void execute(AccessToken data) {
                            FollowUser followUser=new FollowUser(twitterID);
                            followUser.execute();
                        }
                    });
                    twitterTokenGetAsync.execute();
                }
                break;
            case R.id.llInstagram:
                final String instagramID = (String) llInstagram.getTag();
                Uri uri = Uri.parse("http://instagram.com/_u/" + instagramID);
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                instagramIntent.setPackage("com.instagram.android");
                try {
                    context.startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + instagramID)));
                }
                break;

            case R.id.llSnapchat:
                String snapChatId=(String) llSnapchat.getTag();
                // No package is set, so the system picks whichever app or browser handles the
                // snapchat.com link.
                Intent nativeAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" +snapChatId));
                context.startActivity(nativeAppIntent);
                break;
            case R.id.llLinkedIn:
                String linkedID=(String)llLinkedIn.getTag();
                String linkedInAppUrl = "linkedin://" + linkedID;
                Intent linkedIntent = new Intent(Intent.ACTION_VIEW);
                linkedIntent.setData(Uri.parse(linkedInAppUrl));
                final PackageManager packageManager = context.getPackageManager();
                final List activities = packageManager.queryIntentActivities(linkedIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() == 0) {
                    linkedIntent.setData(Uri.parse("http://www.linkedin.com/in/" + linkedID));
                }
                context.startActivity(linkedIntent);
                break;
            case R.id.llPhonebook:
                // A mobile of "0" marks no number, so the phone extra stays null. The email extra
                // is passed as stored, even when it is null or empty.
                String mobileNumber=null;
                if(scanUserData.getMobile() != null && !scanUserData.getMobile().equalsIgnoreCase("0")) {
                    mobileNumber=scanUserData.getMobile();
                }
                // This opens the system insert-contact form prefilled with name, phone and email.
                // The later cast requires context to be an Activity, and the result arrives there
                // under request code 1.
                Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                contactIntent.putExtra(ContactsContract.Intents.Insert.NAME,scanUserData.getName());
                contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mobileNumber);
                contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL,scanUserData.getSecondaryEmail());
                ((Activity) context).startActivityForResult(contactIntent,1);
                break;
        }
    }

    public String getFacebookPageURL(Context context, String facebookId) {
        final String urlFb = "fb://page/" + facebookId;
        final String urlBrowser = "https://www.facebook.com/" + facebookId;
        final PackageManager packageManager = context.getPackageManager();
        try {
            final int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + urlBrowser;
            }
            return urlFb;
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed, fall back to the browser URL
        }
        return urlBrowser;
    }

    /**
     * The default handling closes the dialog before the listener is told, matching the cross
     * icon's order.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dialogListener.onDialogBackPress(true);
    }

    /**
     * In this class both callbacks are only ever passed true: onDialogVisible from onCreate, and
     * onDialogBackPress from the cross icon and the back key.
     */
    public interface DialogListener{
        void onDialogVisible(boolean visible);
        void onDialogBackPress(boolean backPress);

    }

    /**
     * Follows one user on Twitter off the main thread. A spinner is shown in onPreExecute, and the
     * network call runs in doInBackground. onPostExecute closes the spinner and toasts either the
     * followed user's name or an error, since a null result means the call failed.
     */
    private class FollowUser extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        private String twitterID;

        public FollowUser(String twitterID) {
            this.twitterID=twitterID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(context);
            progress.setMessage("Posting tweet ...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String consumerKey = context.getString(R.string.CONSUMER_KEY);
            String consumerSecret = context.getString(R.string.CONSUMER_SECRET);
            // A fresh Twitter client is built from the consumer key and secret plus the token and
            // secret saved in PreferenceHelper. The local variable shadows the dialog's twitter
            // field.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            AccessToken accessToken = new AccessToken(PreferenceHelper.getTwitterAccessToken(context), PreferenceHelper.getTwitterTokenSecret(context));
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            String response=null;
            try {
                // The tag must hold a numeric user id, since it is parsed as a long.
                // createFriendship returns the followed user, whose name becomes the result; a
                // TwitterException leaves the result null.
                User user= twitter.createFriendship(Long.parseLong(twitterID));
                response =user.getName();
            } catch (TwitterException e) {
                // Following the user failed
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            // Both branches close the spinner; only the toast text depends on whether a name came
            // back.
            if (res != null) {
                progress.dismiss();
                Toast.makeText(context, "Now you are following "+res, Toast.LENGTH_SHORT).show();
            } else {
                progress.dismiss();
                Toast.makeText(context, "Error while following !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
