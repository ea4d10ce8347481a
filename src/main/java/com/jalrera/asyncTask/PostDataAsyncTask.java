/*
 * Sends one POST request off the UI thread and passes the parsed response to a callback. On the
 * worker thread, HelperClass turns the JSON parameters into a request body string, which is sent
 * through ServerConnection. On the UI thread, the reply is parsed, and then the optional progress
 * dialog is hidden.
 */
package com.jalrera.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalrera.helper.HelperClass;
import com.jalrera.model.ResultEntity;
import com.jalrera.serverConnection.ServerConnection;

import org.json.JSONObject;

public class PostDataAsyncTask extends AsyncTask<String, Void, String> {

    private AsyncTaskCallback<ResultEntity> callback;
    private Context context;
    private String url;
    private JSONObject postDataParam;
    boolean showProgressBar;
    public ResultEntity resultEntity;

    public PostDataAsyncTask(Context context, boolean showProgressBar, String url, JSONObject postData, AsyncTaskCallback<ResultEntity> callback) {
        this.callback = callback;
        this.context = context;
        this.postDataParam = postData;
        this.showProgressBar = showProgressBar;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        if (showProgressBar) {
            HelperClass.showProgressDialog(context);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String postData = null;
        try {
            // If encoding throws, postData stays null and the request is still sent with it.
            postData = HelperClass.getPostDataString(postDataParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnection serverConnection = new ServerConnection(context);
        return serverConnection.serverConnectionPostResult(url, postData);
    }

    @Override
    protected void onPostExecute(String results) {

        if (results != null && !results.equals("")) {
            resultEntity = HelperClass.parseJson(results);
            // The parsed entity goes to the callback without a null check, so the callback can
            // receive null.
            callback.execute(resultEntity);
        } else {
            Toast.makeText(context, "Server is not responding,please check your internet connection...", Toast.LENGTH_LONG).show();

        }
        // Hidden only when it was shown in onPreExecute, after the callback or toast has run.
        if (showProgressBar) {
            HelperClass.dismissProgressDialog();
        }
        super.onPostExecute(results);
    }
}
