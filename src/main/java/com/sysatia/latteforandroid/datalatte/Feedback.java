/*
 * Sends the user's comments to the server as one form POST and reports the server's success flag
 * through a listener. The comments are escaped as JSON string content, then placed into the
 * formatted send_feedback command of the single form field. A reply is read as a JSON array whose
 * first object holds "success". A network failure or a reply that does not parse goes to onFailed.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnFeedbackReturnListener;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.sysatia.latteforandroid.utils.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {

    /**
     * send feedback to Server
     *
     * @param context Context
     * @param comments User comments
     * @param listener OnFeedbackReturnListener
     */
    public static void sendFeedback(Context context, String comments, OnFeedbackReturnListener listener) {
        OkHttpClient client = new OkHttpClient();

        try {
            // Set cookie policy
            java.net.CookieManager cookieManager = new java.net.CookieManager();
            java.net.CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ALL);
            cookieManager.getCookieStore().add(null, Session.SessionID);
            client.setCookieHandler(cookieManager);
        } catch (Exception e) { SysUtils.restartApp(context);}

        RequestBody form = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.send_feedback, escapeJsonString(comments))).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on sendFeedback: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // If parsing fails, onFailed is called and the method returns before onResponse.
                boolean res = false;
                try {
                    res = new JSONArray(response.body().string()).getJSONObject(0).getBoolean("success");
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on sendFeedback: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                    return;
                }
                // Reached only when the reply parsed, so the listener hears one outcome.
                listener.onResponse(res);
            }
        });
    }

    /**
     * Lets JSONObject.quote do the escaping, then drops the quote characters it adds at each end.
     * Example: He said "hi" becomes "He said \"hi\"", and the substring leaves He said \"hi\". A
     * null input returns null.
     */
    private static String escapeJsonString(String value) {
        if (value == null) return null;
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }
}
