/*
 * Both public methods funnel into request, which opens one HttpURLConnection per call, adds
 * headers, writes an optional form-encoded body and reads the whole response as text. The user id
 * is read from preferences on every call, so a login or logout takes effect on the next request.
 */
package com.jalrera.serverConnection;

import android.content.Context;

import com.jalrera.helper.PreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the app's server. Each request carries the logged-in user's id in the
 * userId header, so the server knows the caller. The answer body is returned, or null when the
 * request fails.
 */
public class ServerConnection {

    /**
     * In milliseconds, applied separately to connecting and to reading: 15 seconds each.
     */
    private static final int TIMEOUT = 15000;
    private Context context;

    public ServerConnection(Context context) {
        this.context = context;
    }

    public String serverConnectionResult(String url) {
        return request(url, "GET", null);
    }

    public String serverConnectionPostResult(String url, String postData) {
        return request(url, "POST", postData);
    }

    private String request(String url, String method, String postData) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String userId = PreferenceHelper.getUserId(context);
            // With no saved user id the header is simply left off.
            if (userId != null) {
                connection.setRequestProperty("userId", userId);
            }
            // Only POST passes a body; GET sends none.
            if (postData != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(postData.getBytes("UTF-8"));
                outputStream.close();
            }
            // Any status other than 200, including other 2xx codes, gives null and the body is not
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, so a body of two lines a and b comes back as ab.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return.
                connection.disconnect();
            }
        }
    }
}
