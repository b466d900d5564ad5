/*
 * Sends a purchase of extra lives to the game server and reports the outcome through
 * OnPurchaseLivesListener. Both overloads follow the same steps. Each builds an OkHttpClient and
 * gives it a cookie manager seeded with the session cookie that Session stored at login. It then
 * posts one form field, built from string resources, to the main URL and parses the JSON reply
 * asynchronously. The overloads differ only in how the lives count and the transaction text are
 * supplied. A login has to have set Session.SessionID first; otherwise the cookie setup throws and
 * SysUtils.restartApp is called.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnPurchaseLivesListener;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.sysatia.latteforandroid.utils.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONArray;
import org.json.JSONException;

public class Life {

    /**
     * Posts a lives purchase tied to a transaction ID; the call returns at once and the result
     * reaches the listener later, on OkHttp's background thread rather than the caller's thread.
     */
    public static void purchaseLives(Context context, String lives, String transactionID, final OnPurchaseLivesListener listener) {

        OkHttpClient okHttpClient = new OkHttpClient();

        CookieManager cookieManager = new CookieManager();
        try {
            // setDefault replaces the JVM-wide default cookie handler, so each call here
            // overwrites the one installed by Session or by any earlier request.
            CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // The login cookie is put into this client's store with no URI attached;
            // CookieStore.add throws NullPointerException while SessionID is still null, which
            // lands in the catch below, after which the request is still built and sent.
            cookieManager.getCookieStore().add(null, Session.SessionID);
            okHttpClient.setCookieHandler(cookieManager);
        }catch (Exception e) {
            SysUtils.restartApp(context);
        }

        // The single form field takes both its name and its value from resources; the
        // purchase_lives resource is formatted with the lives string and the transaction ID as its
        // two arguments.
        RequestBody requestBody = new FormEncodingBuilder()
                .add(context.getString(R.string.main_field), context.getResources().getString(R.string.purchase_lives, lives, transactionID))
                .build();

        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();

                try {
                    // Expects a JSON array whose first object carries a boolean "success"; for
                    // example [{"success":true,"data":{"fields":{"lives":5}}}] leads to
                    // onPurchase(5).
                    boolean success = new JSONArray(resp).getJSONObject(0).getBoolean("success");

                    if(success){
                        // The reply is parsed a second time here to reach data.fields.lives, the
                        // lives count reported by the server, not the amount that was requested.
                        int currentLives = new JSONArray(resp).getJSONObject(0).getJSONObject("data").getJSONObject("fields").getInt("lives");
                        listener.onPurchase(currentLives);
                        LatteLog.infoMessage("Purchase lives success!");
                    } else {
                        // A reply with success false is reported through onFailed with a fixed
                        // message; nothing from the server's reply is passed on.
                        listener.onFailed("Failed to purchase lives");
                        LatteLog.errorMessage("Failed to purchase lives");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and reply handling as the String overload, but lives is an int and the fixed
     * literal "--TESTVERSION--" fills the transaction ID slot of the same purchase_lives format.
     */
    public static void purchaseLives(Context context, int lives, final OnPurchaseLivesListener listener) {

        OkHttpClient okHttpClient = new OkHttpClient();

        CookieManager cookieManager = new CookieManager();
        try {
            CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            cookieManager.getCookieStore().add(null, Session.SessionID);
            okHttpClient.setCookieHandler(cookieManager);
        }catch (Exception e) {
            SysUtils.restartApp(context);
        }

        RequestBody requestBody = new FormEncodingBuilder()
                .add(context.getString(R.string.main_field), context.getResources().getString(R.string.purchase_lives, lives, "--TESTVERSION--"))
                .build();

        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();

                try {
                    boolean success = new JSONArray(resp).getJSONObject(0).getBoolean("success");

                    if(success){
                        int currentLives = new JSONArray(resp).getJSONObject(0).getJSONObject("data").getJSONObject("fields").getInt("lives");
                        listener.onPurchase(currentLives);
                        LatteLog.infoMessage("Purchase lives success!");
                    } else {
                        listener.onFailed("Failed to purchase lives");
                        LatteLog.errorMessage("Failed to purchase lives");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
