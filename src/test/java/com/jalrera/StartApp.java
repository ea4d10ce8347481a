/*
 * run starts the app at SplashActivity, optionally as a logged-in user, follows the screens it
 * opens (walkthrough when present, then main) and finally turns the pager to page 2. follow builds
 * each next activity from the intent the previous one started, passing that intent so its extras
 * arrive. show renders each window's decor view into a PNG under target/screens and prints the
 * texts that are visible on it.
 */
package com.jalrera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrera.activity.SplashActivity;
import com.lens.add.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app from SplashActivity against the stub server, doing only the
 * host's part, and prints and saves each screen. -Duser=ID starts as that logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void run() throws Exception {
        // An empty value means no saved login, so the splash leads to the walkthrough.
        String user = System.getProperty("user", "");
        if (!user.equals("")) {
            logIn(user);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        settle();
        // Moves the main looper's clock on three seconds so the splash's delayed start of its next
        // screen runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity next = follow(splash);
        // Only the walkthrough has a Get Started button; a logged-in start goes straight to the
        // main screen.
        if (next.findViewById(R.id.tvGetStarted) != null) {
            show("walkthrough", next);
            next.findViewById(R.id.tvGetStarted).performClick();
            next = follow(next);
        }
        show("home", next);
        ((ViewPager) next.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // Lets the page switch settle before the friends screen is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        show("friends", next);
    }

    /** Opens the activity that the given one started, as the device does. */
    private static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the component name. The intent is passed on so extras such as
        // FRIEND_LIST reach the new activity. asSubclass throws if the class is not an Activity.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return next;
    }

    private static void show(String name, Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size. A width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints, for example, "== MainActivity (target/screens/home.png)" followed by one
        // indented line per text.
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Subclasses such as buttons and edit fields count too. An empty text, or one with no part
        // on screen, adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
