/*
 * Lists the user's friends in a RecyclerView and lets each entry be deleted on the server. On
 * creation it reuses MainActivity.friendList when that holds entries. Otherwise, with a network,
 * it posts page "0" to the friend-list endpoint and shows the progress bar until the answer
 * arrives; a missing or empty answer shows tvEmpty instead. Deleting posts the friend's id, and
 * only a "success" status, in any case, removes the entry and refreshes the adapter. Back, on
 * screen or from the hardware key, goes to the host activity through BackListener with id 1.
 */
package com.jalrera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.activity.MainActivity;
import com.jalrera.adapter.FriendListAdapter;
import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.helper.HelperClass;
import com.jalrera.model.ResultEntity;
import com.jalrera.model.UserData;
import com.lens.add.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddedListFragment extends Fragment implements View.OnClickListener {

    private LinearLayout llBack, llProgressBar;
    private View rootView;
    private boolean isVisibleToUser;
    private RecyclerView recyclerView;
    private FriendListAdapter friendListAdapter;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_added, container, false);
        init();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    private void init() {
        llBack = rootView.findViewById(R.id.llBack);
        tvEmpty = rootView.findViewById(R.id.tvEmpty);
        llProgressBar = rootView.findViewById(R.id.llProgressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        clickListener();
        // The cached list is handed over as the same object, so a later delete also removes the
        // entry from MainActivity.friendList.
        if (MainActivity.friendList != null && MainActivity.friendList.size() > 0)
            setFriendListInAdapter(MainActivity.friendList);
        else {
            if (HelperClass.isNetworkAvailable()) getFriendList();
            else
                Toast.makeText(getActivity(), "Connect your internet.", Toast.LENGTH_LONG).show();
        }
    }

    private void clickListener() {
        llBack.setOnClickListener(this);
    }

    private void getFriendList() {
        JSONObject postDataParams = new JSONObject();
        try {
            // Only page "0" is requested; no further pages are fetched in this class.
            postDataParams.put("page", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        llProgressBar.setVisibility(View.VISIBLE);
        String url = getString(R.string.getFriendListApi);
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(getActivity(), false, url, postDataParams, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                llProgressBar.setVisibility(View.GONE);
                // The list is shown only when the answer, its friend data and at least one entry
                // are all present; any other case shows the empty text and hides the list.
                if (data != null && data.getFriendData() != null && data.getFriendData().size() > 0) {
                    tvEmpty.setVisibility(View.GONE);
                    setFriendListInAdapter(data.getFriendData());
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        postDataAsyncTask.execute();
    }

    /**
     * Each call builds a new layout manager and adapter and hides the progress and empty views, so
     * it can be called again to replace the shown list.
     */
    private void setFriendListInAdapter(final List<UserData> friendData) {
        tvEmpty.setVisibility(View.GONE);
        llProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        friendListAdapter = new FriendListAdapter(getActivity(), friendData, new FriendListAdapter.ItemListener() {
            @Override
            public void onDelete(final UserData userData) {
                JSONObject postDataParams = new JSONObject();
                try {
                    // Only the friend's user id is sent; the entry itself is removed locally after
                    // the server confirms.
                    postDataParams.put("friendId", userData.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = getString(R.string.deleteFriendApi);
                PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(getActivity(), true, url, postDataParams, new AsyncTaskCallback<ResultEntity>() {
                    @Override
                    public void execute(ResultEntity data) {
                        // The status is compared ignoring case here, so "SUCCESS" also counts.
                        if (data != null && data.getStatus().equalsIgnoreCase("success")) {
                            // The entry is removed from the list object the adapter was built on,
                            // and notifyDataSetChanged redraws every row.
                            friendData.remove(userData);
                            friendListAdapter.notifyDataSetChanged();
                        }
                    }
                });
                postDataAsyncTask.execute();
            }
        });
        recyclerView.setAdapter(friendListAdapter);
    }

    @Override
    public void onClick(View view) {
        // llBack is the only view registered with this listener, so only its id is handled.
        switch (view.getId()) {
            case R.id.llBack:
                ((BackListener) getActivity()).onBackButtonClick(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((BackListener) getActivity()).onBackButtonClick(1);
                    // Only the release of the back key is consumed; other keys return false and
                    // pass on.
                    return true;
                }

                return false;
            }
        });


    }

    /**
     * Implemented by the host activity; both back actions here pass button id 1.
     */
    public interface BackListener {
        void onBackButtonClick(int buttonId);
    }
}
