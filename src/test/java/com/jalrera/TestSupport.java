package com.jalrera;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a run supplies as the device and the person: the stub server (started around each test of
 * a subclass), time, the saved login, typing, and the browser's part of Twitter's authorisation
 * page.
 */
public class TestSupport {

    private static Process server;
    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Starts the stub server on port 8080 with its seed data, and runs the app's AsyncTasks where
     * settle() can see them end.
     */
    public static void startServer() throws Exception {
        stopServer();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        server = new ProcessBuilder("java", "stubs/server/StubServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        for (int i = 0; i < 400; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        fail("the stub server did not start");
    }

    @Before
    public void startStubServer() throws Exception {
        startServer();
    }

    @After
    public void stopStubServer() throws Exception {
        stopServer();
    }

    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Lets background work and the main thread run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app's background requests finish and their answers reach the main thread. */
    public static void settle() throws Exception {
        do {
            waitUntil(() -> running.get() == 0);
            shadowOf(getMainLooper()).idle();
        } while (running.get() > 0);
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Saves the seeded profile of userId, as the app does once that user has signed in. */
    public static void logIn(String userId) throws Exception {
        List<String> lines = Files.readAllLines(new File("stubs/server/users.tsv").toPath());
        String[] names = lines.get(0).split("\t", -1);
        for (String line : lines) {
            String[] cells = line.split("\t", -1);
            if (cells[0].equals(userId)) {
                JSONObject json = new JSONObject();
                for (int i = 0; i < cells.length; i++) {
                    json.put(names[i], cells[i]);
                }
                UserData userData = new Gson().fromJson(json.toString(), UserData.class);
                PreferenceHelper.saveProfileData(RuntimeEnvironment.getApplication(), userData);
                return;
            }
        }
        fail("no seeded user " + userId);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the texts into the dialog's text fields, in order. */
    public static void type(Dialog dialog, String... texts) {
        List<View> fields = new java.util.ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) {
            ((EditText) fields.get(i)).setText(texts[i]);
        }
    }

    private static void collectEditTexts(View view, List<View> fields) {
        if (view instanceof EditText) {
            fields.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /**
     * The browser's part of Twitter's authorisation page: picks the account with the given Twitter
     * id and returns the callback URL the page sends the browser to.
     */
    public static String authorizeTwitter(String pageUrl, String twitterId) throws Exception {
        String page = new Scanner(new URL(pageUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("href=\"([^\"]*account=" + twitterId + ")\"").matcher(page);
        if (!link.find()) {
            fail("no account " + twitterId + " on " + page);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(pageUrl), link.group(1).replace("&amp;", "&")).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
        return connection.getHeaderField("Location");
    }
}
