/*
 * Sends the request that creates a challenge and delivers the resulting quiz through a listener. A
 * constructor that takes a challenge also replaces a static instance holding the same challenge
 * and Context. createChallenge works on that static instance: it clears the listener, rejects a
 * missing challenged user, category or Context, and builds a POST carrying the challenged user's
 * ID and the category ID. It queues the call through the main thread and returns the instance, and
 * the caller sets the listener on it. On a reply, Quiz parses the result, the challenger is set as
 * the quiz's user, and the quiz or the error goes to the listener.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnChallengeCreated;
import com.sysatia.latteforandroid.interfaces.OnQuizDataReceivedListener;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.sysatia.latteforandroid.utils.SysUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ChallengeCreator {

    private Challenge challenge;

    /**
     * The callbacks read this field from the static instance, so it must be set there before the
     * reply arrives; if it is still null, the callback throws NullPointerException.
     */
    private OnChallengeCreated mOnChallengeCreated;
    private Context context;

    /**
     * The creator that createChallenge works on and returns. Each constructor call that takes a
     * challenge replaces it.
     */
    private static ChallengeCreator instance = null;

    private Challenge getChallenge() {
        return challenge;
    }

    private Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public ChallengeCreator() {

    }

    /**
     * Besides filling this object, builds a separate static instance with the same challenge and
     * Context. createChallenge uses and returns that instance, not this one, so the listener must
     * be set on the object createChallenge returns.
     */
    public ChallengeCreator(Challenge challenge) {
        this.challenge = challenge;
        this.context = challenge.getContext();
        instance = new ChallengeCreator();
        instance.setContext(challenge.getContext());
        instance.challenge = challenge;
    }

    public void setOnChallengeCreatedListener(OnChallengeCreated listener) {
        mOnChallengeCreated = listener;
    }

    /**
     * Requires that a constructor taking a challenge has already run; otherwise instance is null
     * and the first line throws.
     */
    public static ChallengeCreator createChallenge() {
        // Clears the listener; the caller sets it on the returned object, and the request goes
        // out from the main thread's queue afterwards, so the callbacks below find it set.
        instance.mOnChallengeCreated = null;

        if(instance.challenge.getUserChallenged()==null)
            throw new NullPointerException("User challenged can't be null.");

        if(instance.challenge.getCategory()==null)
            throw new NullPointerException("Challenge category can't be null.");

        if(instance.challenge.getContext()==null)
            throw new NullPointerException("Unable to create Challenge, the Context can't be null.");

        OkHttpClient client = new OkHttpClient();
        final java.net.CookieManager cookieManager = new java.net.CookieManager();
        try {
            // Set cookie policy
            java.net.CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ALL);
            cookieManager.getCookieStore().add(null, Session.SessionID);
            client.setCookieHandler(cookieManager);
        } catch (Exception e) {
            SysUtils.restartApp(instance.getContext());
        }

        User currentUser;

        // A null challenged user is rejected above, so this branch always runs. The ID comes from
        // the challenged user and currentUser ends up as the challenger.
        int userChallengedID = 0;
        currentUser = instance.getChallenge().getUserChallenged();

        if(instance.getChallenge().getUserChallenged()!=null) {
            userChallengedID = instance.getChallenge().getUserChallenged().getIdUser();
            currentUser = instance.getChallenge().getUserChallenger();
        }

        RequestBody form = new FormEncodingBuilder()
                .add(instance.getContext().getResources().getString(R.string.main_field), instance.getContext().getResources().getString(R.string.create_challenge, userChallengedID, instance.challenge.getCategory().getId())).build();
        Request request = new Request.Builder()
                .url(instance.getContext().getResources().getString(R.string.main_url))
                .post(form)
                .build();
        final User finalCurrentUser = currentUser;
        final Call call = client.newCall(request);
        final Callback callback = new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                LatteLog.errorMessage("IOException in createChallenge: "+e.getMessage());
                instance.mOnChallengeCreated.onFailed(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                cookieManager.getCookieStore().getCookies();
                // Quiz parses the reply and reports back through a listener. onQuiz sets the
                // challenger as the quiz's user before forwarding the quiz to onCreate, and parse
                // errors are logged and forwarded to onFailed.
                Quiz.readJSONFromChallenge(instance.getContext(), resp,instance.challenge).setOnQuizDataReceivedListener(new OnQuizDataReceivedListener() {

                    @Override
                    public void onQuiz(Quiz quiz) {
                        quiz.setUser(finalCurrentUser);
                        instance.mOnChallengeCreated.onCreate(quiz);
                    }

                    @Override
                    public void onFailed(String error) {
                        LatteLog.errorMessage("Throwable Exception in createChallenge: "+error);
                        instance.mOnChallengeCreated.onFailed(error);
                    }
                });
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                call.enqueue(callback);
            }
        });

        return instance;
    }
}
