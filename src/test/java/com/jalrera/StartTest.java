/*
 * Tests of the start flow. runSplash builds SplashActivity, waits for its requests and three
 * seconds of main-looper time, checks that it finished, and returns the intent it started. The
 * tests use that intent to check where a logged-in, offline or new user goes and which friend list
 * travels in FRIEND_LIST. They then drive the walkthrough button and the main screen's pager and
 * back buttons.
 */
package com.jalrera;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.jalrera.activity.MainActivity;
import com.jalrera.activity.SplashActivity;
import com.jalrera.activity.WalkThroughActivity;
import com.jalrera.fragment.AddFragment;
import com.jalrera.fragment.AddedListFragment;
import com.jalrera.model.UserData;
import com.lens.add.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    /** Runs the splash until it has started its next screen, and returns that intent. */
    private Intent runSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's requests must finish first, so the friend list is known when it routes.
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash closes itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedInUserReachesMainScreenWithFriendList() throws Exception {
        logIn("1");
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The list travels as a serialized extra, so it is cast back here.
        List<UserData> friends = (List<UserData>) next.getSerializableExtra("FRIEND_LIST");
        assertEquals("Ben Ortiz", friends.get(0).getName());
        // User 1 has two seeded friends.
        assertEquals(2, friends.size());
    }

    @Test
    public void withoutNetworkTheSplashWarnsAndStillRoutes() throws Exception {
        logIn("1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline. It still routes, with
        // an empty friend list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent next = runSplash();
        assertEquals("Connect your internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ArrayList<?>) next.getSerializableExtra("FRIEND_LIST")).size());
    }

    @Test
    public void newUserSeesWalkThroughWhoseButtonOpensMainScreen() throws Exception {
        // No logIn was made, so there is no saved profile and the splash routes to the
        // walkthrough.
        Intent next = runSplash();
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        // Built with the splash's intent, as the device would start it.
        WalkThroughActivity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class, next).setup().get();
        walkThrough.findViewById(R.id.tvGetStarted).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(walkThrough).getNextStartedActivity().getComponent().getClassName());
        assertTrue(walkThrough.isFinishing());
    }

    @Test
    public void mainScreenKeepsTheListAndItsBackButtonsLeadHome() throws Exception {
        logIn("1");
        Intent next = runSplash();
        // The splash's intent carries FRIEND_LIST, which ends up in the static
        // MainActivity.friendList.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(2, MainActivity.friendList.size());
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The main screen opens on the middle page. Page 0 holds AddFragment and page 2 holds
        // AddedListFragment, and each back button returns to page 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        fragment(main, AddFragment.class).getView().findViewById(R.id.llBack).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        fragment(main, AddedListFragment.class).getView().findViewById(R.id.llBack).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The walk across the pages must raise no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
