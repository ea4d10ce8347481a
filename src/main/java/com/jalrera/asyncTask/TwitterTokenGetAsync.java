/*
 * Runs two chained tasks. The outer one fetches the request token off the main thread, and its
 * onPostExecute shows the authorisation page, which hands the verifier to the inner
 * AccessTokenGetAsync. The inner class is non-static and shares the outer context, Twitter
 * instance and callback. The Twitter object passed in must already carry its consumer key and
 * secret before execute is called.
 */
package com.jalrera.asyncTask;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalrera.helper.PreferenceHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter with OAuth: gets a request token, shows Twitter's authorisation page in a
 * WebView, takes the verifier from the callback URL, then gets the access token. The token and its
 * secret are stored before the callback receives the AccessToken; a failure only shows a toast.
 */
public class TwitterTokenGetAsync extends AsyncTask<String, Void, RequestToken> {

    /**
     * Sent as the OAuth callback and also matched as a prefix when the WebView navigates, so both
     * uses must stay the same string.
     */
    private static final String CALLBACK_URL = "jalrera-twitter://callback";

    private Context context;
    private Twitter twitter;
    private AsyncTaskCallback<AccessToken> callback;

    public TwitterTokenGetAsync(Context context, Twitter twitter, AsyncTaskCallback<AccessToken> callback) {
        this.context = context;
        this.twitter = twitter;
        this.callback = callback;
    }

    @Override
    protected RequestToken doInBackground(String... params) {
        try {
            return twitter.getOAuthRequestToken(CALLBACK_URL);
        } catch (TwitterException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(final RequestToken requestToken) {
        if (requestToken == null) {
            showError();
            return;
        }
        final Dialog dialog = new Dialog(context);
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load Twitter's own pages normally.
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dialog.dismiss();
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    showError();
                } else {
                    new AccessTokenGetAsync(requestToken).execute(verifier);
                }
                // True stops the WebView from trying to load the custom-scheme URL itself.
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        webView.loadUrl(requestToken.getAuthenticationURL());
    }

    private void showError() {
        Toast.makeText(context, "Twitter sign-in failed", Toast.LENGTH_LONG).show();
    }

    private class AccessTokenGetAsync extends AsyncTask<String, Void, AccessToken> {

        private RequestToken requestToken;

        AccessTokenGetAsync(RequestToken requestToken) {
            this.requestToken = requestToken;
        }

        @Override
        protected AccessToken doInBackground(String... verifier) {
            try {
                // Only the first argument is read, which matches the single verifier passed to
                // execute.
                return twitter.getOAuthAccessToken(requestToken, verifier[0]);
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            if (accessToken == null) {
                showError();
                return;
            }
            // Saved before the callback runs, so code in the callback can already read the token
            // from preferences.
            PreferenceHelper.saveTwitterToken(context, accessToken.getToken(), accessToken.getTokenSecret());
            callback.execute(accessToken);
        }
    }
}
