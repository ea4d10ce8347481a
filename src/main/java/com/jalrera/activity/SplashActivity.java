/*
 * Shows a title-less splash screen for three seconds. If the network is available, it also starts
 * a friend-list request during that time. onCreate fires the request, whose callback replaces
 * friendList, and posts a delayed Runnable on the handler. That Runnable reads friendList only
 * when it runs, so a response arriving after the delay is not passed on. A stored, non-empty user
 * id sends the user to MainActivity with the list as an extra; otherwise WalkThroughActivity
 * opens.
 */
package com.jalrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.helper.HelperClass;
import com.jalrera.helper.PreferenceHelper;
import com.jalrera.model.ResultEntity;
import com.jalrera.model.UserData;
import com.lens.add.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing: 3000 ms is three seconds, counted from onCreate
     * whether or not the request has finished.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private ProgressBar progressBar;
    /**
     * Starts empty and is replaced only by a non-empty response, so MainActivity gets an empty
     * list if the request fails, returns no friends or has not answered yet.
     */
    private List<UserData> friendList = new ArrayList<>();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, hence this comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        HelperClass.printKeyHash(this);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);

        if (HelperClass.isNetworkAvailable()){
            getFriendList();
        }else{
            Toast.makeText(this, "Connect your internet.", Toast.LENGTH_LONG).show();
        }

        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                /* Logged-in users go to the main screen, others to the walkthrough. */
                if (PreferenceHelper.getUserId(SplashActivity.this) != null && !PreferenceHelper.getUserId(SplashActivity.this).equals("")) {
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    // The cast selects a putExtra overload that accepts the list; it succeeds only
                    // while friendList is an ArrayList at run time.
                    mainIntent.putExtra("FRIEND_LIST", (ArrayList<UserData>) friendList);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }else{
                    Intent walkThroughIntent = new Intent(SplashActivity.this, WalkThroughActivity.class);
                    SplashActivity.this.startActivity(walkThroughIntent);
                    SplashActivity.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getFriendList(){
        JSONObject postDataParams = new JSONObject();
        try {
            // The request asks for page "0" of the friend list.
            postDataParams.put("page", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressBar.setVisibility(View.VISIBLE);
        String url = getString(R.string.getFriendListApi);
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(this, false, url, postDataParams, new AsyncTaskCallback<ResultEntity>() {
            @Override
            public void execute(ResultEntity data) {
                if (data != null){
                    if (data.getFriendData() != null && data.getFriendData().size() > 0) {
                        friendList = data.getFriendData();
                    }
                }
            }
        });
        postDataAsyncTask.execute();
    }

}
