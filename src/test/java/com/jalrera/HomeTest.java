/*
 * Robolectric tests of the home screen: each test logs in a seeded user, opens MainActivity and
 * drives the HomeFragment's account icons and their dialogs against the server that TestSupport
 * starts. openHome fills the home field that assertShows, tap and touch read, so it must run first
 * in every test. tap clicks an icon and then the dialog's connect button, and waits for the
 * requests. Some services then ask for sign-in in an AlertDialog that answerSignIn fills, and
 * Twitter uses a WebView page. Each check compares the icon's drawable resource, the
 * connected-accounts label, the static HomeFragment.count and the values PreferenceHelper holds.
 */
package com.jalrera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.activity.MainActivity;
import com.jalrera.fragment.HomeFragment;
import com.jalrera.helper.PreferenceHelper;
import com.lens.add.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    /**
     * The application that logIn saves the profile into, so PreferenceHelper reads here what the
     * app wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root view of the HomeFragment from the latest openHome; it stays null until openHome runs.
     */
    private View home;

    private void openHome(String userId) throws Exception {
        // The profile is saved before MainActivity is set up, so the home screen starts with that
        // user's accounts; calling openHome again replaces the view for another user.
        logIn(userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = fragment(main, HomeFragment.class).getView();
    }

    private void assertShows(int iconId, int drawable, int connected) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which tells a
        // coloured icon from its grey one.
        assertEquals(drawable, shadowOf(((ImageView) home.findViewById(iconId)).getDrawable()).getCreatedFromResId());
        // The same number is checked twice, in the label and in the static count. For example,
        // connected 4 expects "4 accounts connected" and HomeFragment.count 4.
        assertEquals(connected + " accounts connected", ((TextView) home.findViewById(R.id.tvConnected)).getText().toString());
        assertEquals(connected, HomeFragment.count);
    }

    /** Taps the icon, then the dialog's button, and lets the requests answer. */
    private Dialog tap(int iconId) throws Exception {
        home.findViewById(iconId).performClick();
        Dialog dialog = latestDialog();
        // The icon click opens a dialog whose connect button both connects and removes, depending
        // on whether the account is already there.
        dialog.findViewById(R.id.tvConnect).performClick();
        settle();
        return dialog;
    }

    /** A finger's tap just inside the view's top left corner, through its window. */
    private void touch(View view) {
        // Runs pending main-thread work first, so the dialog is laid out before its position is
        // read.
        shadowOf(getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Four pixels in from the corner keeps the point inside the view rather than on its edge:
        // a view at (10, 20) is touched at (14, 24).
        float x = at[0] + 4, y = at[1] + 4;
        long time = SystemClock.uptimeMillis();
        // Dispatching through the root view sends the event down the window's hierarchy as a
        // finger would, unlike performClick. A down and an up at the same time and place make one
        // tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void answerSignIn(String... texts) throws Exception {
        // The sign-in prompt is the latest AlertDialog; type fills its fields in order before the
        // positive button submits them.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        type(signIn, texts);
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void homeColoursConnectedAccountsAndCountsThem() throws Exception {
        openHome("1");
        // User 1 starts with four accounts, among them Twitter and the phone book but not
        // LinkedIn.
        assertShows(R.id.ivTwitter, R.drawable.twitter_img, 4);
        assertShows(R.id.ivLinkedIn, R.drawable.linkedin_grey, 4);
        assertShows(R.id.ivPhoneBook, R.drawable.phonebook, 4);
        openHome("2");
        // User 2 has two accounts and no phone book entry, so that icon is grey.
        assertShows(R.id.ivPhoneBook, R.drawable.phonebook_grey, 2);
    }

    @Test
    public void twitterConnectsThroughSignInPageAndIsRemoved() throws Exception {
        openHome("3");
        tap(R.id.ivTwitter);
        // The sign-in page is the WebView placed as the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Plays the browser's part: picks Twitter account 1002 on the loaded page and returns the
        // callback URL it redirects to.
        String callback = authorizeTwitter(shadowOf(page).getLastLoadedUrl(), "1002");
        // True means the app took over the callback instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
        settle();
        assertEquals("1002", PreferenceHelper.getTwitterId(context));
        assertTrue(PreferenceHelper.getTwitterAccessToken(context).startsWith("1002-"));
        // User 3 starts with two accounts, so connecting Twitter makes three.
        assertShows(R.id.ivTwitter, R.drawable.twitter_img, 3);

        // A tap on an icon that is already connected removes the account and clears its id and
        // token.
        tap(R.id.ivTwitter);
        assertNull(PreferenceHelper.getTwitterId(context));
        assertNull(PreferenceHelper.getTwitterAccessToken(context));
        assertShows(R.id.ivTwitter, R.drawable.twitter_grey_icon, 2);
    }

    @Test
    public void instagramConnectsWithTheUserNameAndIsRemoved() throws Exception {
        openHome("2");
        tap(R.id.ivInstagram);
        answerSignIn("ben.gram");
        assertEquals("ben.gram", PreferenceHelper.getInstagramId(context));
        assertShows(R.id.ivInstagram, R.drawable.instagram_icon, 3);

        tap(R.id.ivInstagram);
        assertNull(PreferenceHelper.getInstagramId(context));
        assertShows(R.id.ivInstagram, R.drawable.instagram_grey_icon, 2);
    }

    @Test
    public void linkedInConnectsWithTheProfileIdAndIsRemoved() throws Exception {
        openHome("3");
        tap(R.id.ivLinkedIn);
        // Name, email and profile URL, in field order. The stored id is the profile URL's last
        // path segment: ".../in/chen-li" gives "chen-li".
        answerSignIn("Chen Li", "chen@example.com", "https://www.linkedin.com/in/chen-li");
        assertEquals("chen-li", PreferenceHelper.getLinkedinId(context));
        assertShows(R.id.ivLinkedIn, R.drawable.linkedin, 3);

        tap(R.id.ivLinkedIn);
        assertNull(PreferenceHelper.getLinkedinId(context));
        assertShows(R.id.ivLinkedIn, R.drawable.linkedin_grey, 2);
    }

    @Test
    public void snapchatNeedsAnIdThenConnectsAndIsRemoved() throws Exception {
        openHome("3");
        // The first connect is made with the field empty, so the app warns and keeps the dialog
        // open.
        Dialog dialog = tap(R.id.ivSnapChat);
        assertEquals("Enter your snapchat id", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog, "chen.snap");
        dialog.findViewById(R.id.tvConnect).performClick();
        settle();
        assertEquals("chen.snap", PreferenceHelper.getSnapchatId(context));
        assertShows(R.id.ivSnapChat, R.drawable.snapchat_icon, 3);

        tap(R.id.ivSnapChat);
        assertNull(PreferenceHelper.getSnapchatId(context));
        assertShows(R.id.ivSnapChat, R.drawable.snapchat_grey_icon, 2);
    }

    @Test
    public void removalsTheServerRefusesKeepTheAccounts() throws Exception {
        openHome("1");
        // The server no longer knows this login, and answers "Please log in first".
        context.getSharedPreferences("jalrera_pref", Context.MODE_PRIVATE).edit().putString("userId", "9").commit();
        // Each removal is refused by the server, so Twitter keeps id 1001 and the count stays at
        // 4.
        tap(R.id.ivTwitter);
        tap(R.id.ivInstagram);
        tap(R.id.ivSnapChat);
        assertEquals("1001", PreferenceHelper.getTwitterId(context));
        assertShows(R.id.ivTwitter, R.drawable.twitter_img, 4);
        assertShows(R.id.ivInstagram, R.drawable.instagram_icon, 4);
        assertShows(R.id.ivSnapChat, R.drawable.snapchat_icon, 4);
    }

    @Test
    public void phoneBookSendsEmailAndMobileWithBlanksAsZero() throws Exception {
        openHome("2");
        home.findViewById(R.id.ivPhoneBook).performClick();
        Dialog dialog = latestDialog();
        // Two touches inside the dialog's layout must leave it showing.
        touch(dialog.findViewById(R.id.childLayout));
        touch(dialog.findViewById(R.id.childLayout));
        assertTrue(dialog.isShowing());
        // The email field starts filled with the user's email.
        assertEquals("ben@example.com", ((TextView) dialog.findViewById(R.id.etEmail)).getText().toString());
        // The fields are the email and then the mobile number.
        type(dialog, "ben@example.com", "5550102");
        dialog.findViewById(R.id.tvUpdate).performClick();
        settle();
        assertEquals("5550102", PreferenceHelper.getMobileNo(context));
        assertShows(R.id.ivPhoneBook, R.drawable.phonebook, 3);

        home.findViewById(R.id.ivPhoneBook).performClick();
        dialog = latestDialog();
        // Both fields emptied: the mobile is saved as "0", the secondary email as empty text, and
        // the phone book account no longer counts.
        type(dialog, "", "");
        dialog.findViewById(R.id.tvUpdate).performClick();
        settle();
        assertEquals("0", PreferenceHelper.getMobileNo(context));
        assertEquals("", PreferenceHelper.getSecondaryEmail(context));
        assertShows(R.id.ivPhoneBook, R.drawable.phonebook_grey, 2);
    }
}
