/*
 * Binds a list of UserData friends to swipeable RecyclerView rows, each showing a name, a photo
 * and one button per social profile or contact detail the friend has. setData stores the friend on
 * the ViewHolder and copies profile ids into the buttons' tags. The click listeners are wired once
 * in the constructor and read those tags, or the stored friend, at click time, so a recycled row
 * acts on the friend it was last bound to. Most buttons open the matching app when it is installed
 * and fall back to a web URL. Delete requests from the swipe action or a long press go through a
 * DialogDeleteFriend and then to the ItemListener.
 */
package com.jalrera.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.dialogs.DialogDeleteFriend;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.helper.RoundedImageView;
import com.jalrera.model.UserData;
import com.daimajia.swipe.SwipeLayout;
import com.lens.add.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ViewHolder> {

    private Context context;
    private List<UserData> friendList;
    /**
     * Receives delete requests; openDeleteDialog calls it with no null check, so a listener has to
     * be set before a delete is confirmed from the dialog.
     */
    private ItemListener mListener;

    public interface ItemListener {
        void onDelete(UserData userData);
    }

    /**
     * Replaces the listener given to the constructor; rows already bound use the new one, since
     * they read this field at click time.
     */
    public void setListener(ItemListener listener) {
        this.mListener = listener;
    }

    public FriendListAdapter(Context context, List<UserData> friendList, ItemListener listener) {
        this.context = context;
        // The list is kept by reference: getItemCount and onBindViewHolder read it directly, so
        // the caller must notify the adapter after changing it.
        this.friendList = friendList;
        this.mListener = listener;
    }

    @Override
    public FriendListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
        return new FriendListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setData(friendList.get(position));
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        SwipeLayout swipeLayout;
        public LinearLayout ivFacebook;
        public LinearLayout ivTwitter;
        public LinearLayout ivSnapChat;
        public LinearLayout ivInstagram;
        public LinearLayout ivLinkedIn;
        public LinearLayout ivPhoneBook;
        public RoundedImageView profilePhoto;
        public TextView tvName;
        public LinearLayout llLongPressLayout;
        /**
         * The friend last bound to this row; handlers read it when clicked instead of capturing it
         * at bind time.
         */
        public UserData userData;

        public ViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            profilePhoto = itemView.findViewById(R.id.profilePhoto);
            tvName = itemView.findViewById(R.id.tvName);

            ivFacebook = itemView.findViewById(R.id.ivFacebook);
            ivPhoneBook = itemView.findViewById(R.id.ivPhoneBook);
            ivTwitter = itemView.findViewById(R.id.ivTwitter);
            ivInstagram = itemView.findViewById(R.id.ivInstagram);
            ivSnapChat = itemView.findViewById(R.id.ivSnapChat);
            ivLinkedIn = itemView.findViewById(R.id.ivLinkedIn);

            llLongPressLayout = itemView.findViewById(R.id.llLongPressLayout);
            // Listeners are attached once per holder rather than per bind, because they read tags
            // and userData, which setData refreshes on every bind.
            clickListener();
        }

        public void setData(UserData userData){
            this.userData = userData;

            tvName.setText(userData.getName());

            // A null or empty photo URL takes the else branch; a non-empty one is loaded
            // asynchronously by the shared ImageLoader instance.
            if (userData.getPhoto() != null && !userData.getPhoto().equalsIgnoreCase("")) {
                ImageLoader.getInstance().displayImage(userData.getPhoto(), profilePhoto);
            } else {
                // A recycled row drops the photo of the friend it showed before, and any load of it.
                ImageLoader.getInstance().cancelDisplayTask(profilePhoto);
                profilePhoto.setImageResource(R.color.colorPrimary);
            }

            // Tags carry each id to the handlers in clickListener, which cast them back to String;
            // ivTwitter is tagged with the username, from which its handler builds its URLs.
            ivFacebook.setTag(userData.getFacebookId());
            ivTwitter.setTag(userData.getTwitterUsername());
            ivLinkedIn.setTag(userData.getLinkedinId());
            ivInstagram.setTag(userData.getInstagramId());
            ivSnapChat.setTag(userData.getSnapchatId());

          // Each button is shown only for a non-null, non-empty id and is otherwise set to GONE,
          // so a recycled row keeps no button from an earlier friend.
          if (userData.getFacebookId() != null && !userData.getFacebookId().equals("")) {
              ivFacebook.setVisibility(View.VISIBLE);
          }else{
              ivFacebook.setVisibility(View.GONE);
          }

          if (userData.getTwitterId() != null && !userData.getTwitterId().equals("")) {
              ivTwitter.setVisibility(View.VISIBLE);
          }else{
              ivTwitter.setVisibility(View.GONE);
          }

          if (userData.getInstagramId() != null && !userData.getInstagramId().equals("")) {
              ivInstagram.setVisibility(View.VISIBLE);
          }else{
              ivInstagram.setVisibility(View.GONE);
          }

          if (userData.getSnapchatId() != null && !userData.getSnapchatId().equals("")) {
              ivSnapChat.setVisibility(View.VISIBLE);
          }else{
              ivSnapChat.setVisibility(View.GONE);
          }

          if (userData.getLinkedinId() != null && !userData.getLinkedinId().equals("")) {
              ivLinkedIn.setVisibility(View.VISIBLE);
          }else{
              ivLinkedIn.setVisibility(View.GONE);
          }

          // Needs a secondary email or a mobile number other than "0", which the code treats as no
          // number. Example: email null and mobile "0" hides the button; email null and mobile
          // "12345" shows it; a null mobile counts as none.
          if ((userData.getSecondaryEmail() != null && !userData.getSecondaryEmail().equalsIgnoreCase("")) || (userData.getMobile() != null && !userData.getMobile().equalsIgnoreCase("0"))) {
              ivPhoneBook.setVisibility(View.VISIBLE);
          }else{
              ivPhoneBook.setVisibility(View.GONE);
          }

          // Registers bottom_wrapper as the view revealed by dragging from the right edge; this
          // runs again on every bind.
          swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_wrapper));

            // Set on each bind; both delete paths go through openDeleteDialog, which acts on the
            // row's current userData.
            swipeLayout.findViewById(R.id.llRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDeleteDialog();
                }
            });

            llLongPressLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openDeleteDialog();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

        }

        /**
         * Whatever Boolean the dialog passes back, its callback forwards this row's friend to
         * mListener.onDelete.
         */
        private void openDeleteDialog() {
            DialogDeleteFriend dialogDeleteFriend = new DialogDeleteFriend(context, new AsyncTaskCallback<Boolean>() {
                @Override
                public void execute(Boolean value) {
                    mListener.onDelete(userData);
                }
            });
            dialogDeleteFriend.show();
        }

        @Override
        public void onClick(View v) {
            // Forwards the bound friend as a delete request only when a listener is set.
            if (mListener != null) {
                mListener.onDelete(userData);
            }
        }

        private void clickListener() {

            ivFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String facebookId = (String) ivFacebook.getTag();
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    // getFacebookPageURL returns an app deep link or a web URL, depending on
                    // whether the app is installed.
                    String facebookUrl = getFacebookPageURL(context, facebookId);
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    context.startActivity(facebookIntent);
                }
            });

            ivTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String twitterID = (String) ivTwitter.getTag();
                    Intent twitterIntent;

                    try {
                        context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                        twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + twitterID));
                        // Launches the Twitter app in its own task.
                        twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    } catch (Exception e) {
                        twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitterID));
                    }
                    context.startActivity(twitterIntent);
                }
            });

            ivLinkedIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String linkedID = (String) ivLinkedIn.getTag();
                    String linkedInAppUrl = "linkedin://" + linkedID;
                    Intent linkedIntent = new Intent(Intent.ACTION_VIEW);
                    linkedIntent.setData(Uri.parse(linkedInAppUrl));

                    final PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(linkedIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() == 0) {
                        String urlBrowser = "http://www.linkedin.com/in/" + linkedID;
                        linkedIntent.setData(Uri.parse(urlBrowser));
                    }
                    context.startActivity(linkedIntent);
                }
            });

            ivInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String instagramID = (String) ivInstagram.getTag();
                    Uri uri = Uri.parse("http://instagram.com/_u/"+instagramID);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricts the intent to the Instagram app; when it is missing, startActivity
                    // throws ActivityNotFoundException and the catch opens the plain web profile.
                    instagramIntent.setPackage("com.instagram.android");
                    try {
                        context.startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/"+instagramID)));
                    }
                }
            });

            ivPhoneBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads userData rather than a tag; "0" is mapped to null so the contact form
                    // gets no phone number.
                    String userMobileNumber = userData.getMobile();
                    if (userMobileNumber != null && userMobileNumber.equalsIgnoreCase("0")) {
                        userMobileNumber = null;
                    }

                    Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, userData.getName());
                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, userMobileNumber);
                    contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, userData.getSecondaryEmail());
                    ((Activity) context).startActivityForResult(contactIntent, 1);
                }
            });

            ivSnapChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String snapChatId = (String) ivSnapChat.getTag();
                    // Always the web add link; the system resolves it to whichever app or browser
                    // handles it.
                    Intent nativeAppIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://snapchat.com/add/" + snapChatId));
                    context.startActivity(nativeAppIntent);
                }
            });

        }
    }

    private String getFacebookPageURL(Context context, String facebookId) {
        final String facebookWebUrl = "https://www.facebook.com/"+facebookId;
        String facebookUrl;
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl = "fb://facewebmodal/f?href=" + facebookWebUrl;
            } else { //older versions of fb app
                facebookUrl = "fb://page/" + facebookId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl = facebookWebUrl; //normal web url
        }
        return facebookUrl;
    }

    /**
     * Follows a user by numeric Twitter id on a background thread through twitter4j. It
     * authenticates with the app's consumer key pair and the access token stored by
     * PreferenceHelper, then toasts the outcome on the main thread.
     */
    private class FollowUser extends AsyncTask<String, String, String> {

        private String twitterID;
        /**
         * Created and shown in onPreExecute, then dismissed in onPostExecute on both branches.
         */
        ProgressDialog progress;

        public FollowUser(String twitterID){
            this.twitterID = twitterID;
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

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            AccessToken accessToken = new AccessToken(PreferenceHelper.getTwitterAccessToken(context), PreferenceHelper.getTwitterTokenSecret(context));

            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            try {
                // createFriendship takes a numeric id, so twitterID must parse as a long; a
                // TwitterException ends in null, which onPostExecute reports as an error.
                User response = twitter.createFriendship(Long.parseLong(twitterID));
                return response.getName();
            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // A null result means the follow did not succeed.
            if (res != null) {
                progress.dismiss();
                Toast.makeText(context, "Now you are following " + res , Toast.LENGTH_SHORT).show();
            } else {
                progress.dismiss();
                Toast.makeText(context, "Error while following !", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
