/*
 * Fetches a list of users for one chosen statistic and hands it to OnStatisticsResponseListener.
 * getStatisticsFor turns the StatisticsType into a column name and posts it together with the
 * session cookie from Session.SessionID. When the reply arrives, it passes the body to
 * readFromJSON, which builds one User per record. A network failure or a reply that is not the
 * expected JSON ends at onFailed.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnStatisticsResponseListener;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {

    /**
     * Expects an array whose first object holds a "data" array of records, each with a "fields"
     * object; an empty data array yields an empty list, and any missing key aborts the whole parse
     * with JSONException. Only the listed keys are copied, so nextlife and locked stay at the User
     * defaults.
     */
    private static ArrayList<User> readFromJSON(String JSON) throws JSONException {
        ArrayList<User> users = new ArrayList<User>();

        JSONArray main = new JSONArray(JSON).getJSONObject(0).getJSONArray("data");

        // List order follows the server's array order; nothing is sorted here.
        for(int i = 0; i < main.length(); i++){
            JSONObject data = main.getJSONObject(i).getJSONObject("fields");

            User u = new User();
            u.setIdUser(data.getInt("iduser"));
            u.setUserName(data.getString("uname"));
            u.setFacebookID(data.getString("fbid"));
            u.setiOSToken(data.getString("iostoken"));
            u.setEmail(data.getString("email"));
            u.setLives(data.getInt("lives"));
            u.setXp(data.getInt("xp"));
            u.setPoints(data.getInt("points"));
            u.setVictories(data.getInt("victories"));
            u.setLevel(data.getInt("level"));
            u.setCountry(data.getString("country"));
            u.setPicURL(data.getString("picurl"));

            users.add(u);
        }

        return users;
    }

    public static void getStatisticsFor(Context context, StatisticsType type, final OnStatisticsResponseListener listener) {
        if(type == null){
            throw new NullPointerException("StatisticsType can't be null");
        }

        // Every current StatisticsType value maps to a name, for example POINTS becomes "points";
        // the empty default would only be sent for an enum value that has no branch here.
        String typeOn = "";
        if (StatisticsType.XP == type) {
            typeOn = "xp";
        } else if (StatisticsType.POINTS == type) {
            typeOn = "points";
        } else if (StatisticsType.VICTORIES == type) {
            typeOn = "victories";
        }

        OkHttpClient okHttpClient = new OkHttpClient();

        try {
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            // As in Life, a null SessionID makes add throw, so SysUtils.restartApp is called, yet
            // the request below is still sent.
            cookieManager.getCookieStore().add(null, Session.SessionID);
            okHttpClient.setCookieHandler(cookieManager);
        }catch (Exception e) {
            SysUtils.restartApp(context);
        }

        // The statistics resource is formatted with the column name as its single argument.
        RequestBody requestBody = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.statistics, typeOn))
                .build();

        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(requestBody)
                .build();

        // Both callbacks run on OkHttp's background thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on getStatisticsFor: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {

                try {

                    // Only JSONException is mapped to onFailed; the parsed list is passed on as
                    // is, and it may be empty.
                    ArrayList<User> users = readFromJSON(response.body().string());
                    listener.onResponse(users);

                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on getStatisticsFor: " + e.getMessage());
                    listener.onFailed(e.getMessage());
                }

            }
        });
    }

}
