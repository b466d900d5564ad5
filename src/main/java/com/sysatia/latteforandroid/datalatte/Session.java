/*
 * Logs a user in, either by name and password or by Facebook ID, and turns the server's JSON reply
 * into a User. Each method posts one resource-built form field to the main URL through a fresh
 * OkHttpClient whose CookieManager is also installed as the process-wide default. When the reply
 * arrives, the first cookie is kept in the static SessionID if it is PHPSESSID. Life and
 * Statistics later add that cookie to their own requests, so a login has to complete before they
 * run. A parsed user is stored in User.me and then passed to onSuccess; a reply whose first item
 * has no "data" object goes to onDenied, and other failures go to onError.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnSessionListener;
import com.sysatia.latteforandroid.utils.DateUtils;
import com.sysatia.latteforandroid.utils.LatteLog;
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
import java.net.HttpCookie;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    /**
     * Session cookie shared with the other request classes through static access; it stays null
     * until a login reply has a PHPSESSID cookie as its first stored cookie, and each later such
     * login replaces it.
     */
    public static HttpCookie SessionID;

    /**
     * Sends the name and password held by user; the outcome is delivered asynchronously on
     * OkHttp's background thread, not on the caller's thread.
     */
    public static void login(final Context context, @NotNull User user, final OnSessionListener listener) {

        // The explicit check makes a null user fail at once, before any network work starts.
        if(user == null){
            throw new NullPointerException("User can't be null");
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        // This manager starts empty, with no SessionID added, because the login reply is what
        // supplies the session cookie; it is final so the callback can read the cookies the server
        // set.
        final CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        okHttpClient.setCookieHandler(cookieManager);

        // The login resource is formatted with user name and password as its two arguments and
        // sent as the value of the single form field.
        RequestBody requestBody = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.login, user.getUserName(), user.getUserPassword()))
                .build();

        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LatteLog.errorMessage("Login unexpected error: " + e.getMessage());
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                User validUser = new User();

                // Only the first stored cookie is examined; if the server set several and
                // PHPSESSID is not first, SessionID keeps its previous value. This runs before the
                // body is parsed, so it also happens for denied logins.
                List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
                if(cookies.size()>0){
                    if(cookies.get(0).getName().equals("PHPSESSID")) {
                        SessionID = cookies.get(0);
                    }

                }

                try {
                    String resp = response.body().string();
                    System.out.println(resp);
                    // The reply must be a JSON array; a body that is not one throws JSONException
                    // and ends in onError, not onDenied.
                    JSONArray dataArray = new JSONArray(resp);
                    JSONObject dataObj = null;
                    boolean denied = false;

                    // An empty array, or a first element with a missing or non-object "data"
                    // field, is treated as rejected credentials, and denied then skips all field
                    // parsing below.
                    try {
                        dataObj = dataArray.getJSONObject(0).getJSONObject("data");
                    }catch (Exception e){
                        listener.onDenied("Nombre de usuario y/o contrase\u00f1a incorrectos");
                        denied = true;
                        LatteLog.errorMessage("Login failure for response: " + resp);
                    }

                    if(!denied) {
                        // From here each required key must exist with a convertible type; a single
                        // missing key throws JSONException, so User.me is not set, onSuccess is
                        // not called and onError runs instead.
                        JSONObject data = dataObj.getJSONObject("fields");

                        validUser.setIdUser(data.getInt("iduser"));
                        validUser.setFacebookID(data.getString("fbid"));
                        validUser.setiOSToken(data.getString("iostoken"));
                        validUser.setUserName(data.getString("uname"));
                        validUser.setEmail(data.getString("email"));
                        validUser.setCountry(data.getString("country"));

                        validUser.setLives(data.getInt("lives"));
                        validUser.setXp(data.getInt("xp"));
                        validUser.setPoints(data.getInt("points"));
                        validUser.setVictories(data.getInt("victories"));
                        validUser.setLevel(data.getInt("level"));

                        try {
                            validUser.setNextlife(DateUtils.parseToLong(data.getString("nextlife")));
                        }catch (Exception e){
                            // Missing or malformed "nextlife" leaves the default value
                        }

                        // getString gives the text "null" for a JSON null, which maps to false;
                        // otherwise only "1" means locked, so "0" or "true" both give false.
                        if(data.getString("locked").equals("null")){
                            validUser.setLocked(false);
                        }else{
                            validUser.setLocked(data.getString("locked").equals("1"));
                        }
                        validUser.setPicURL(data.getString("picurl"));
                        // User.me is assigned before onSuccess runs, so the listener and anything
                        // it starts can already read the logged-in user.
                        User.me = validUser;

                        listener.onSuccess(validUser);

                        LatteLog.infoMessage("JSON Session Login Info: " + dataObj.getJSONObject("fields"));
                    }
                } catch (JSONException e) {
                    // Both handlers report only the exception message through onError; because
                    // listener.onSuccess is called inside the try, an exception thrown by the
                    // listener also lands here, after onSuccess has run.
                    listener.onError(e.getMessage());
                    LatteLog.errorMessage("Login JSONException: " + e.getMessage());
                }catch (Exception e){
                    listener.onError(e.getMessage());
                    LatteLog.errorMessage("Login Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as login, but the server identifies the user by Facebook ID alone, and a null ID
     * is rejected before any request is made.
     */
    public static void loginByFacebookID(final Context context, String facebookID, final OnSessionListener listener) {

        if(facebookID == null){
            throw new NullPointerException("User can't be null");
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        final CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        okHttpClient.setCookieHandler(cookieManager);

        // The login_by_facebook resource takes the Facebook ID as its only format argument.
        RequestBody requestBody = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.login_by_facebook, facebookID))
                .build();

        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LatteLog.errorMessage("Login unexpected error: " + e.getMessage());
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                User validUser = new User();

                List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
                // Same first-cookie rule as in login, written as a single condition.
                if(cookies.size()>0 && cookies.get(0).getName().equals("PHPSESSID")) {
                    SessionID = cookies.get(0);
                }

                try {
                    String resp = response.body().string();
                    JSONArray dataArray = new JSONArray(resp);
                    JSONObject dataObj = null;
                    boolean denied = false;

                    try {
                        dataObj = dataArray.getJSONObject(0).getJSONObject("data");
                    }catch (Exception e){
                        listener.onDenied("Nombre de usuario y/o contrase\u00f1a incorrectos");
                        denied = true;
                        LatteLog.errorMessage("Login failure for response: " + resp);
                    }

                    if(!denied) {
                        JSONObject data = dataObj.getJSONObject("fields");

                        validUser.setIdUser(data.getInt("iduser"));
                        validUser.setFacebookID(data.getString("fbid"));
                        validUser.setiOSToken(data.getString("iostoken"));
                        validUser.setUserName(data.getString("uname"));
                        validUser.setEmail(data.getString("email"));
                        validUser.setCountry(data.getString("country"));

                        validUser.setLives(data.getInt("lives"));
                        validUser.setXp(data.getInt("xp"));
                        validUser.setPoints(data.getInt("points"));
                        validUser.setVictories(data.getInt("victories"));
                        validUser.setLevel(data.getInt("level"));

                        try {
                            validUser.setNextlife(DateUtils.parseToLong(data.getString("nextlife")));
                        }catch (Exception e){
                            // Missing or malformed "nextlife" leaves the default value
                        }
                        // Here picurl is read before locked, the reverse of login's order; either
                        // way a missing key throws before User.me is set.
                        validUser.setPicURL(data.getString("picurl"));
                        if(data.getString("locked").equals("null")){
                            validUser.setLocked(false);
                        }else{
                            validUser.setLocked(data.getString("locked").equals("1"));
                        }
                        User.me = validUser;

                        listener.onSuccess(validUser);

                        LatteLog.infoMessage("JSON Session Login Info: " + data);
                    }
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                    LatteLog.errorMessage("Login JSONException: " + e.getMessage());
                }catch (Exception e){
                    listener.onError(e.getMessage());
                    LatteLog.errorMessage("Login Exception: " + e.getMessage());
                }
            }
        });
    }
}
