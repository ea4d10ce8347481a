/*
 * Robolectric tests of the friends page and the GET task, using helpers from TestSupport to log
 * in, let pending work finish and reach dialogs. The expected data assume user 1 has two friends,
 * the first with a LinkedIn id and the second without, and user 4 has none.
 */
package com.jalrera;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrera.activity.MainActivity;
import com.jalrera.adapter.FriendListAdapter;
import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.GetDataAsyncTask;
import com.jalrera.fragment.AddedListFragment;
import com.jalrera.model.ResultEntity;
import com.jalrera.model.UserData;
import com.jalrera.serverConnection.ServerConnection;
import com.lens.add.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private RecyclerView list;

    /**
     * Logs in, starts MainActivity, takes the view of its AddedListFragment page and advances the
     * main looper 100 ms so the list can lay out its rows.
     */
    private View openFriends(String userId) throws Exception {
        logIn(userId);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View page = fragment(main, AddedListFragment.class).getView();
        list = page.findViewById(R.id.recyclerView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    private View row(int position) {
        // Returns null for a position that is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void confirmDelete() throws Exception {
        // The dialog's tvConnect view acts as the confirm button; the looper is advanced again so
        // the list updates.
        latestDialog().findViewById(R.id.tvConnect).performClick();
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void friendsListOpensLinksAndRemovesFriendsAfterConfirming() throws Exception {
        openFriends("1");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ben Ortiz", ((TextView) row(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.ivLinkedIn).getVisibility());
        row(0).findViewById(R.id.ivLinkedIn).performClick();
        // The LinkedIn icon opens a view intent whose URL is built from the friend's LinkedIn id.
        assertEquals("http://www.linkedin.com/in/ben-ortiz", shadowOf(main).getNextStartedActivity().getDataString());

        row(0).findViewById(R.id.llRemove).performClick();
        confirmDelete();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Chen Li", ((TextView) row(0).findViewById(R.id.tvName)).getText().toString());
        // A long press on the row is a second way to ask for removal, and it ends in the same
        // confirm dialog.
        row(0).findViewById(R.id.llLongPressLayout).performLongClick();
        confirmDelete();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowBoundAgainToAFriendWithoutAPhotoDropsThePreviousPhoto() throws Exception {
        openFriends("1");
        FriendListAdapter.ViewHolder holder = (FriendListAdapter.ViewHolder) list.getChildViewHolder(row(0));
        holder.setData(new Gson().fromJson("{\"name\":\"Ben Ortiz\",\"photo\":\"drawable://" + R.drawable.linkedin + "\"}", UserData.class));
        waitUntil(() -> holder.profilePhoto.getDrawable() instanceof BitmapDrawable);
        // Rebinding the same holder to position 1 must not leave the bitmap loaded for the other
        // friend.
        list.getAdapter().onBindViewHolder(holder, 1);
        assertFalse(holder.profilePhoto.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void emptyListShowsEmptyAndARefusedDeleteKeepsTheRow() throws Exception {
        // User 4 has no friends, so the empty label shows.
        assertEquals(View.VISIBLE, openFriends("4").findViewById(R.id.tvEmpty).getVisibility());

        openFriends("1");
        // Removing friend 2 directly beforehand makes the app's own delete fail, so the row count
        // must stay at 2.
        new ServerConnection(context).serverConnectionPostResult(context.getString(R.string.deleteFriendApi), "friendId=2");
        row(0).findViewById(R.id.llRemove).performClick();
        confirmDelete();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void getRequestHandsTheAnswerOnOrToastsOnFailure() throws Exception {
        logIn("1");
        ResultEntity[] answer = new ResultEntity[1];
        // A one-element array lets the lambda store the answer, since captured locals must be
        // effectively final.
        AsyncTaskCallback<ResultEntity> callback = data -> answer[0] = data;
        new GetDataAsyncTask(context, false, context.getString(R.string.getFriendListApi), callback).execute();
        settle();
        assertEquals(2, answer[0].getFriendData().size());

        answer[0] = null;
        // An unknown path makes the request fail, so the stored answer stays null and the failure
        // toast is shown instead.
        new GetDataAsyncTask(context, false, "http://localhost:8080/api/unknown", callback).execute();
        settle();
        assertNull(answer[0]);
        assertEquals("अपना इंटरनेट कनेक्शन चेक करें ", ShadowToast.getTextOfLatestToast());
    }
}
