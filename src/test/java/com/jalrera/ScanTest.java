/*
 * Tests of the scan tab: they hand the AddFragment a QR result as the scanner would, then check
 * the toast, the friend card dialog (DialogScanPopUp), the intents its rows start, and whether the
 * scanner got a result handler back. scan builds MainActivity lazily on first use and reuses it
 * for the rest of the test. It also stores the scanner view that scannerReadsCodes inspects, so
 * scannerReadsCodes only makes sense after a scan. Cards for users 1 and 2 are opened by user 4.
 */
package com.jalrera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrera.activity.MainActivity;
import com.jalrera.dialogs.DialogScanPopUp;
import com.jalrera.fragment.AddFragment;
import com.jalrera.helper.PreferenceHelper;
import com.lens.add.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until the first scan of a test; kept so later scans and the card rows work on the same
     * activity.
     */
    private MainActivity main;
    private ZXingScannerView scanner;

    /**
     * Dara, user 4, scans the code with the given text. As the scanner does with each code it
     * reads, it stops reading until it is handed a handler again.
     */
    private Dialog scan(String code) throws Exception {
        if (main == null) {
            logIn("4");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        AddFragment add = fragment(main, AddFragment.class);
        // The scanner is the first child of the fragment's frameLayout.
        scanner = (ZXingScannerView) ((ViewGroup) add.getView().findViewById(R.id.frameLayout)).getChildAt(0);
        // scannerReadsCodes can then tell whether the fragment handed the scanner a handler again
        // after this code.
        scanner.setResultHandler(null);
        // The result has no raw bytes or points, only the text and the QR format.
        add.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        settle();
        // This is the last dialog shown by anything, not necessarily by this scan, which is why
        // the tests check its type.
        return latestDialog();
    }

    private boolean scannerReadsCodes() throws Exception {
        // The handler is private in ZXingScannerView, so it is read by reflection. A non-null
        // handler means the next code will be delivered.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        return handler.get(scanner) != null;
    }

    private String opens(Dialog card, int rowId) {
        card.findViewById(rowId).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only the row
        // just clicked.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void scannedCodeAddsTheFriendAndShowsTheirCardUntilClosed() throws Exception {
        Dialog card = scan("1");
        assertTrue(card instanceof DialogScanPopUp);
        assertEquals("Asha Verma added to your friends", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Verma", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        card.findViewById(R.id.ivCrossIcon).performClick();
        assertFalse(card.isShowing());
    }

    @Test
    public void unknownOwnOrOfflineScansShowWhyAndOpenNoCard() throws Exception {
        // 99 is not a seeded user: no card opens and the scanner is given a handler again.
        assertFalse(scan("99") instanceof DialogScanPopUp);
        assertEquals("No user found for this code", ShadowToast.getTextOfLatestToast());
        assertTrue(scannerReadsCodes());
        // 4 is the scanning user's own id.
        scan("4");
        assertEquals("This is your own code", ShadowToast.getTextOfLatestToast());
        scan("");
        assertTrue(scannerReadsCodes());
        // With no active network the app reports being offline before it asks the server about
        // user 1.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(scan("1") instanceof DialogScanPopUp);
        assertEquals("Connect your internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(scannerReadsCodes());
    }

    @Test
    public void cardShowsARowPerIdThatOpensTheProfileOrAddsTheContact() throws Exception {
        Dialog card = scan("1");
        // User 1 has no Facebook or LinkedIn id, so those rows are hidden. The other rows build
        // URLs from the stored ids, such as the Instagram name.
        assertEquals(View.GONE, card.findViewById(R.id.llFacebook).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.llLinkedIn).getVisibility());
        assertEquals("http://instagram.com/_u/asha.gram", opens(card, R.id.llInstagram));
        assertEquals("https://snapchat.com/add/asha.snap", opens(card, R.id.llSnapchat));
        // The phone book row starts an insert-contact intent whose extras carry the user's mobile
        // and email.
        card.findViewById(R.id.llPhonebook).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals("5550101", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("asha.home@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // User 2 has the Facebook and LinkedIn ids that user 1 lacks; the second scan reuses the
        // same activity.
        card = scan("2");
        assertEquals("https://www.facebook.com/fb.ben.ortiz", opens(card, R.id.llFacebook));
        assertEquals("http://www.linkedin.com/in/ben-ortiz", opens(card, R.id.llLinkedIn));
    }

    @Test
    public void followUsesTheStoredTokenOrSignsInToTwitterFirst() throws Exception {
        // A stored token makes the follow request go ahead without sign-in, and with this token it
        // fails.
        PreferenceHelper.saveTwitterToken(context, "1004-revoked", "secret");
        Dialog card = scan("1");
        card.findViewById(R.id.llTwitter).performClick();
        settle();
        assertEquals("Error while following !", ShadowToast.getTextOfLatestToast());

        // With no token, the same row first opens the Twitter sign-in page. After authorising as
        // 1004, the follow succeeds and the new token is stored.
        PreferenceHelper.logoutTwitter(context);
        card.findViewById(R.id.llTwitter).performClick();
        settle();
        WebView page = (WebView) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String callback = authorizeTwitter(shadowOf(page).getLastLoadedUrl(), "1004");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        settle();
        assertEquals("Now you are following Asha Verma", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.getTwitterAccessToken(context).startsWith("1004-"));
    }
}
