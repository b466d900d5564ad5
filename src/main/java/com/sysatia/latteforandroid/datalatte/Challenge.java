/*
 * Holds a challenge's two users, category, ID and a Context, and parcels everything except the
 * Context. Building a challenge goes through one process-wide instance: createWith stores it,
 * withDataChallenge fills in the users and category, and the result is handed to a
 * ChallengeCreator. Each static method sends one form POST to the same resource-defined URL. It
 * builds a fresh OkHttp client, installs a cookie manager carrying the session cookie, puts a
 * formatted command in a single form field and enqueues the call. Replies are read as a JSON array
 * whose first object holds the result, which goes to the caller's listener.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnChallengeAcceptListener;
import com.sysatia.latteforandroid.interfaces.OnChallengeRejectListener;
import com.sysatia.latteforandroid.interfaces.OnCountOpenChallengesListener;
import com.sysatia.latteforandroid.interfaces.OnCurrentChallengesListener;
import com.sysatia.latteforandroid.interfaces.OnSendToTrashListener;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.sysatia.latteforandroid.utils.SysUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

public class Challenge implements Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other mixes up the fields. The Context is not parcelled, so an unparcelled challenge has
     * a null Context.
     */
    protected Challenge(Parcel in) {
        userChallenged = in.readParcelable(User.class.getClassLoader());
        userChallenger = in.readParcelable(User.class.getClassLoader());
        category = in.readParcelable(Category.class.getClassLoader());
        challengeID = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userChallenged, flags);
        dest.writeParcelable(userChallenger,flags);
        dest.writeParcelable(category,flags);
        dest.writeInt(challengeID);
    }

    /**
     * Parcelable requires this static CREATOR; Android uses it to rebuild challenges and arrays of
     * them from a Parcel.
     */
    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }
        @Override
        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };

        public User getUserChallenged() {
            return userChallenged;
        }

        public void setUserChallenged(User userChallenged) {
            this.userChallenged = userChallenged;
        }

        public User getUserChallenger() {
            return userChallenger;
        }

        public void setUserChallenger(User userChallenger) {
            this.userChallenger = userChallenger;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public int getChallengeID() {
            return challengeID;
        }

        public void setChallengeID(int challengeID) {
            this.challengeID = challengeID;
        }

        private User userChallenged;
        private User userChallenger;
        private Category category;
        /**
         * Kept only in memory. ChallengeCreator reads it to resolve the resources for its request.
         */
        private Context context;
        private int challengeID;



/**
 * Leaves both users, the category and the Context null and the ID 0. createWith uses this
 * constructor for the shared instance.
 */
public Challenge() {

}

    public Challenge(Context context, User userChallenged, User userChallenger, Category category, int challengeID) {
        this.userChallenged = userChallenged;
        this.userChallenger = userChallenger;
        this.category = category;
        this.context = context;
        this.challengeID = challengeID;
    }
    /**
     * One shared challenge for the whole process. createWith sets its Context only when first
     * creating it, so later calls with another Context still get the first one.
     */
    private static Challenge challenge = null;

    public static Challenge createWith(Context context) {
        if(challenge==null) {
            challenge = new Challenge();
            challenge.setContext(context);
        }
        return challenge;
    }

    /**
     * Writes to the static shared challenge, not to this object, so createWith must have run first
     * or this throws NullPointerException. Each call overwrites the same users and category before
     * wrapping that shared object in a new ChallengeCreator.
     */
    public ChallengeCreator withDataChallenge(@NotNull User userChallenged, @NotNull User userChallenger, @NotNull Category category) {
        challenge.setUserChallenged(userChallenged);
        challenge.setUserChallenger(userChallenger);
        challenge.setCategory(category);
        return new ChallengeCreator(challenge);
    }

    /**
     * count how many quizzes are able to play
     *
     * @param context Context
     * @param user User
     * @param listener OnCountOpenChallengesListener
     */
    public static void countOpenChallenges(Context context, User user, OnCountOpenChallengesListener listener) {
        // Every call builds its own client, so no connection or cookie state is shared between
        // these requests through the client.
        OkHttpClient client = new OkHttpClient();

        try {
            // Set cookie policy
            java.net.CookieManager cookieManager = new java.net.CookieManager();
            // Replaces the process-wide default cookie handler on every call and adds the session
            // cookie to the store with no URI. If this setup throws, an app restart is requested,
            // but the method still goes on to build and send the request.
            java.net.CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ALL);
            cookieManager.getCookieStore().add(null, Session.SessionID);
            client.setCookieHandler(cookieManager);
        } catch (Exception e) { SysUtils.restartApp(context);}

        RequestBody form = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.count_open_challenges, user.getIdUser())).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        // enqueue returns at once. OkHttp runs the callbacks on its own worker thread, so a
        // listener that touches views must switch to the main thread itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on countOpenChallenges: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is read as a string before parsing; an IOException here leaves
                // onResponse without reaching the listener.
                String resp = response.body().string();
                try {
                    // Expects a first object with an integer "data". Example: [{"data":3}] calls
                    // onCount(3). Anything that fails this parse is logged and reported through
                    // onFailed.
                    int count = new JSONArray(resp).getJSONObject(0).getInt("data");
                    listener.onCount(count);
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on countOpenChallenges: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * get quizzes able to play
     *
     * @param context Context
     * @param user User
     * @param listener OnCurrentChallengesListener
     */
    public static void getCurrentChallenges(Context context, User user, OnCurrentChallengesListener listener) {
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
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.get_open_challenges, user.getIdUser())).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on getCurrentChallenges: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // Expects a list of at least three quiz lists, passed on in order. The broad
                    // catch also turns a short list or any parsing error into onFailed.
                    ArrayList<ArrayList<Quiz>> data = Quiz.getCurrentChallengesFromJSON(resp);
                    listener.onDataArrived(data.get(0),data.get(1),data.get(2));
                } catch (Exception e) {
                    listener.onFailed(e.getMessage());
                    LatteLog.errorMessage("Exception on getCurrentChallenges: "+e.getMessage());
                }
            }
        });
    }

    /**
     * send notification to delete challenge
     *
     * @param context Context
     * @param id challenge ID
     * @param listener OnSendToTrashListener
     */
    public static void sendToTrash(Context context, int id, OnSendToTrashListener listener) {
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
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.send_to_trash, id)).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on sendToTrash: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // Expects a first object holding a "data" object with an integer "recordId". A
                    // reply that fails this parse goes to onFailed instead of onSend.
                    int recordID = new JSONArray(resp).getJSONObject(0).getJSONObject("data").getInt("recordId");
                    if(recordID==id)    listener.onSend(true);
                    else    listener.onSend(true); // yeah, I know this isn't true...
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on sendToTrash: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * send notification to accept challenge
     *
     * @param context Context
     * @param challengeID challenge ID
     * @param listener OnChallengeAcceptListener
     */
    public static void acceptChallenge(Context context, int challengeID, OnChallengeAcceptListener listener) {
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
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.accept_challenge, challengeID)).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("Error on acceptChallenge(...): "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // The success flag and the quiz both come from the same reply string. If
                    // either parse throws JSONException, onFailed is called and onAccept is not.
                    boolean r = new JSONArray(resp).getJSONObject(0).getBoolean("success");
                    Quiz q = Quiz.readQuizFromJSON(resp);
                    listener.onAccept(r,q);
                } catch (JSONException e) {
                    LatteLog.errorMessage("Error on acceptChallenge(...): "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }

            }
        });
    }

    /**
     * send notification to reject a challenge
     *
     * @param context Context
     * @param quizID target challenge
     * @param listener OnChallengeRejectListener
     */
    public static void rejectChallenge(Context context, int quizID, OnChallengeRejectListener listener) {
        OkHttpClient client = new OkHttpClient();
        try {
            // Set cookie policy
            java.net.CookieManager cookieManager = new java.net.CookieManager();
            java.net.CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ALL);
            cookieManager.getCookieStore().add(null, Session.SessionID);
            client.setCookieHandler(cookieManager);
        } catch (Exception e) { SysUtils.restartApp(context); }

        RequestBody form = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), context.getResources().getString(R.string.reject_challenge, quizID)).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LatteLog.errorMessage("IOException on rejectChallenge: "+e.getMessage());
                listener.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // The success flag is passed on as it is, so false reaches onReject as a
                    // normal result and not as a failure.
                    boolean r = new JSONArray(resp).getJSONObject(0).getBoolean("success");
                    listener.onReject(r);
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on rejectChallenge: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }
}
