/*
 * Runs one GET request off the UI thread and passes the parsed response to a callback.
 * onPreExecute can show a progress dialog, doInBackground fetches the body through
 * ServerConnection, and onPostExecute parses it with HelperClass.parseJson, then calls the
 * callback or shows a toast, and finally hides the dialog.
 */
package com.jalrera.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jalrera.helper.HelperClass;
import com.jalrera.model.ResultEntity;
import com.jalrera.serverConnection.ServerConnection;

public class GetDataAsyncTask extends AsyncTask<String, Void, String> {

    private AsyncTaskCallback<ResultEntity> callback;
    private Context context;
    private String url;
    /**
     * Holds the last parsed response, and stays null when the body is empty or parses to null.
     */
    public ResultEntity resultEntity;
    private boolean showProgressBar = false;

    /**
     * @param showProgressBar set true for show progress bar and false for no progress bar
     */

    public GetDataAsyncTask(Context context, boolean showProgressBar, String url, AsyncTaskCallback<ResultEntity> callback) {
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.showProgressBar = showProgressBar;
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
        ServerConnection serverConnection = new ServerConnection(context);

        // The URL comes from the constructor; arguments passed to execute() are not read.
        return serverConnection.serverConnectionResult(url);
    }

    @Override
    protected void onPostExecute(String results) {

        // A null or empty body gets the connection toast, a body that parses to null gets the
        // server toast, and only a parsed entity reaches the callback.
        if (results != null && !results.equals("")) {
            resultEntity = HelperClass.parseJson(results);
            Log.e("RESULTENTITY", "" + resultEntity);

            if (resultEntity != null) {
                callback.execute(resultEntity);
            } else {
                Toast.makeText(context, "सर्वर रेस्पोन्ड नहीं कर रहा है,बाद में ट्राई करें ", Toast.LENGTH_LONG).show();

            }
        } else {
            Toast.makeText(context, "अपना इंटरनेट कनेक्शन चेक करें ", Toast.LENGTH_LONG).show();

        }


        if (showProgressBar) {
            HelperClass.dismissProgressDialog();

        }
        super.onPostExecute(results);
    }
}
