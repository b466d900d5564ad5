/*
 * Represents one five-question game from one player's side and sends the server commands that
 * drive it. Static readers turn replies shaped [{"success":...,"data":...}] into Quiz and Question
 * objects. nextQuestion, sendAnswer and getResumeOf each pass a formatted command to post, which
 * enqueues an OkHttp request, and they deliver the parsed reply or the failure to a listener;
 * sendReport only logs its reply. readJSONFromChallenge parses at once and keeps any failure in
 * error until setOnQuizDataReceivedListener reports it. Between screens a Quiz travels as a
 * Parcelable whose ints and booleans are packed into one int array.
 */
package com.sysatia.latteforandroid.datalatte;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysatia.latteforandroid.R;
import com.sysatia.latteforandroid.interfaces.OnNextQuestionListener;
import com.sysatia.latteforandroid.interfaces.OnQuizDataReceivedListener;
import com.sysatia.latteforandroid.interfaces.OnQuizResumeListener;
import com.sysatia.latteforandroid.interfaces.OnSendAnswerResponseListener;
import com.sysatia.latteforandroid.utils.DateUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game of five questions as one player sees it: the counts, ended, started and the winner are
 * that player's. The server sends it as [{"success":true,"data":{quiz}}], the quiz being
 * {"idquiz","category":{"idcategory","name"},"challenger":{user},"challenged":{user},
 * "created":"yyyy-MM-dd HH:mm:ss","started","ended","answered","unanswered","correct","incorrect",
 * "solitaire","accepted","rejected","winner","tie"}. The quiz ID is also its challenge ID.
 */
public class Quiz implements Parcelable {

    private int quizID;
    private Category category;
    private Challenge challenge;
    /**
     * readJSON never sets this; only setUser or unparcelling fills it, so a freshly parsed quiz
     * has null here.
     */
    private User user;
    private long created;
    /**
     * Counts and flags for the one player the reply was made for; userIDWinner holds the user ID
     * read from "winner".
     */
    private int started, ended, answered, unanswered, correct, incorrect, userIDWinner, tie;
    private boolean solitaire, accepted, rejected;
    /** Set only on what readJSONFromChallenge returns when the reply held no quiz. */
    private String error;

    public Quiz() {
    }

    static Quiz readJSON(JSONObject o) throws JSONException {
        Quiz q = new Quiz();
        q.quizID = o.getInt("idquiz");
        q.category = Category.readJSON(o.getJSONObject("category"));
        // The challenge is rebuilt from the embedded user objects with no context, challenged
        // before challenger, and it uses the quiz ID as its challenge ID.
        q.challenge = new Challenge(null, User.readJSONUser(o.getJSONObject("challenged").toString()),
                User.readJSONUser(o.getJSONObject("challenger").toString()), q.category, q.quizID);
        q.created = DateUtils.parseToLong(o.getString("created"));
        // Any missing key throws JSONException, so one malformed quiz stops the whole parse.
        q.started = o.getInt("started");
        q.ended = o.getInt("ended");
        q.answered = o.getInt("answered");
        q.unanswered = o.getInt("unanswered");
        q.correct = o.getInt("correct");
        q.incorrect = o.getInt("incorrect");
        q.solitaire = o.getBoolean("solitaire");
        q.accepted = o.getBoolean("accepted");
        q.rejected = o.getBoolean("rejected");
        q.userIDWinner = o.getInt("winner");
        q.tie = o.getInt("tie");
        return q;
    }

    public static Quiz readQuizFromJSON(String json) throws JSONException {
        // Reads only the first element of the outer array and does not check "success", so an
        // error reply whose data is not an object throws JSONException.
        return readJSON(new JSONArray(json).getJSONObject(0).getJSONObject("data"));
    }

    /**
     * From [{"success":true,"data":[quiz,...]}]: the quizzes still to play (not ended and not past
     * 24 h), the others, and all of them.
     */
    public static ArrayList<ArrayList<Quiz>> getCurrentChallengesFromJSON(String json) throws JSONException {
        JSONArray data = new JSONArray(json).getJSONObject(0).getJSONArray("data");
        ArrayList<ArrayList<Quiz>> lists = new ArrayList<>();
        // Index 0 holds pending quizzes, 1 the rest and 2 every quiz. Each quiz lands in list 2
        // and in exactly one of lists 0 or 1, all in server order.
        for (int i = 0; i < 3; i++) lists.add(new ArrayList<Quiz>());
        for (int i = 0; i < data.length(); i++) {
            Quiz q = readJSON(data.getJSONObject(i));
            // A quiz is pending when ended is 0 and DateUtils.isTimeOut is false for its creation
            // time. Example: A not ended and within time, B ended gives [[A],[B],[A,B]].
            lists.get(q.ended == 0 && !DateUtils.isTimeOut(q.created) ? 0 : 1).add(q);
            lists.get(2).add(q);
        }
        return lists;
    }

    /**
     * Reads the quiz the server made for the challenge; the listener set afterwards gets it, or the
     * reason when the reply holds none.
     */
    public static Quiz readJSONFromChallenge(Context context, String json, Challenge challenge) {
        Quiz quiz;
        try {
            JSONObject main = new JSONArray(json).getJSONObject(0);
            // A "success":false reply becomes a JSONException carrying the data text, so it is
            // caught below like a parse error.
            if (!main.getBoolean("success")) throw new JSONException(main.optString("data"));
            quiz = readJSON(main.getJSONObject("data"));
            // Replaces the challenge built from the reply with one that carries the context plus
            // the users and category of the requested challenge, keeping the returned quiz ID.
            quiz.challenge = new Challenge(context, challenge.getUserChallenged(), challenge.getUserChallenger(), challenge.getCategory(), quiz.quizID);
        } catch (JSONException e) {
            quiz = new Quiz();
            // String.valueOf turns a null message into "null", so error is never null on this path
            // and a failed parse cannot look successful.
            quiz.error = String.valueOf(e.getMessage());
        }
        return quiz;
    }

    public void setOnQuizDataReceivedListener(OnQuizDataReceivedListener listener) {
        // Calls the listener right away, on the caller's thread. A quiz built by readJSON or from
        // a parcel has no error and always reports onQuiz.
        if (error == null) listener.onQuiz(this);
        else listener.onFailed(error);
    }

    /** Posts one command with the session cookie, as the other calls of this library do. */
    static void post(Context context, String command, Callback callback) {
        // Each call makes a new client and a new cookie manager that holds the session cookie, and
        // installs that manager as the process-wide default cookie handler.
        OkHttpClient client = new OkHttpClient();
        // If cookie setup throws, SysUtils.restartApp is called, and execution then still goes on
        // to build and enqueue the request.
        try {
            // Set cookie policy
            java.net.CookieManager cookieManager = new java.net.CookieManager();
            java.net.CookieHandler.setDefault(cookieManager);
            cookieManager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ALL);
            cookieManager.getCookieStore().add(null, Session.SessionID);
            client.setCookieHandler(cookieManager);
        } catch (Exception e) { SysUtils.restartApp(context);}

        // The command text goes in one form field named by R.string.main_field and is posted to
        // R.string.main_url.
        RequestBody form = new FormEncodingBuilder()
                .add(context.getResources().getString(R.string.main_field), command).build();
        Request request = new Request.Builder()
                .url(context.getResources().getString(R.string.main_url))
                .post(form)
                .build();
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, so every
        // listener below is called off the UI thread.
        client.newCall(request).enqueue(callback);
    }

    /** The next unanswered question of the quiz, from [{"success":true,"data":{question}}]. */
    public static void nextQuestion(Context context, String quizID, final OnNextQuestionListener listener) {
        // The command comes from the next_question format string filled in with quizID.
        post(context, context.getResources().getString(R.string.next_question, quizID), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on nextQuestion: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // Only the first element's data object is read; userAnswer stays null unless
                    // the reply carries "useranswer".
                    listener.onNext(Question.readJSON(new JSONArray(resp).getJSONObject(0).getJSONObject("data")));
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on nextQuestion: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    /** Answer ID 0 means the time ran out; the reply is the quiz as it stands after the answer. */
    public static void sendAnswer(Context context, String questionID, String answerID, String quizID, final OnSendAnswerResponseListener listener) {
        // The format arguments go in the order question, answer, quiz.
        post(context, context.getResources().getString(R.string.send_answer, questionID, answerID, quizID), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on sendAnswer: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // The listener gets a freshly parsed quiz whose challenge has no context and
                    // whose user is null.
                    listener.onResponse(readQuizFromJSON(resp));
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on sendAnswer: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    /** Reports a question; nobody waits for the reply, which is only logged. */
    public static void sendReport(Context context, String questionID, String text) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in quotes; the substring then drops that wrapping pair. Example: He said "hi" becomes He
        // said \"hi\".
        String quoted = JSONObject.quote(text);
        post(context, context.getResources().getString(R.string.send_report, questionID, quoted.substring(1, quoted.length() - 1)), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LatteLog.errorMessage("IOException on sendReport: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The response body is read only for logging; nothing is passed back.
                LatteLog.infoMessage("sendReport response: "+response.body().string());
            }
        });
    }

    /** The questions the user answered in the quiz, each with the user's answer. */
    public static void getResumeOf(Context context, int quizID, int userID, final OnQuizResumeListener listener) {
        post(context, context.getResources().getString(R.string.get_resume, quizID, userID), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onFailed(e.getMessage());
                LatteLog.errorMessage("IOException on getResumeOf: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    // Each item is a question with the user's answer. An empty data array gives an
                    // empty list, and one bad item fails the whole call.
                    JSONArray data = new JSONArray(resp).getJSONObject(0).getJSONArray("data");
                    ArrayList<Question> questions = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) questions.add(Question.readJSON(data.getJSONObject(i)));
                    listener.onResponse(questions);
                } catch (JSONException e) {
                    LatteLog.errorMessage("JSONException on getResumeOf: "+e.getMessage());
                    listener.onFailed(e.getMessage());
                }
            }
        });
    }

    public int getQuizID() {
        return quizID;
    }

    public Category getCategory() {
        return category;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getCreated() {
        return created;
    }

    public int getStarted() {
        return started;
    }

    public int getEnded() {
        return ended;
    }

    public int getAnswered() {
        return answered;
    }

    public int getUnanswered() {
        return unanswered;
    }

    public int getCorrect() {
        return correct;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public boolean isSolitaire() {
        return solitaire;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isRejected() {
        return rejected;
    }

    public int getUserIDWinner() {
        return userIDWinner;
    }

    public int getTie() {
        return tie;
    }

    /** Fields are read in the order writeToParcel writes them. */
    protected Quiz(Parcel in) {
        quizID = in.readInt();
        // readParcelable returns null where null was written, so a quiz with no user survives the
        // round trip.
        category = in.readParcelable(Category.class.getClassLoader());
        challenge = in.readParcelable(Challenge.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        created = in.readLong();
        // The array holds eight ints at indexes 0 to 7 and the three booleans as 1 or 0 at indexes
        // 8 to 10. A new field must take the same slot on both sides.
        int[] v = in.createIntArray();
        started = v[0]; ended = v[1]; answered = v[2]; unanswered = v[3]; correct = v[4];
        incorrect = v[5]; userIDWinner = v[6]; tie = v[7];
        solitaire = v[8] == 1; accepted = v[9] == 1; rejected = v[10] == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // error is not written, so an unparcelled quiz always reports success to
        // setOnQuizDataReceivedListener.
        dest.writeInt(quizID);
        dest.writeParcelable(category, flags);
        dest.writeParcelable(challenge, flags);
        dest.writeParcelable(user, flags);
        dest.writeLong(created);
        dest.writeIntArray(new int[]{started, ended, answered, unanswered, correct, incorrect, userIDWinner, tie,
                solitaire ? 1 : 0, accepted ? 1 : 0, rejected ? 1 : 0});
    }

    /**
     * Used by getParcelable, which is how PreviousSumaryActivity reads the "quiz" extra.
     */
    public static final Parcelable.Creator<Quiz> CREATOR = new Parcelable.Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel in) {
            return new Quiz(in);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };
}
