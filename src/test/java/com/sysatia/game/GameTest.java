/*
 * Tests the quiz flow against Screens.server(), and tests the list adapter and the JSON parsing
 * with hand-built data. created makes a challenge and answer plays questions, both through the
 * library's static calls and awaiting each callback. play and games open QuizActivity and
 * CurrentGamesActivity and wait until they have loaded, and rows, texts, touch and tap lay out and
 * operate the RecyclerView. Most assertions compare the "|"-joined visible text that text builds.
 * The last two tests feed JSON from quiz and ago into CurrentGamesAdapter and
 * Quiz.getCurrentChallengesFromJSON.
 */
package com.sysatia.game;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnonor.secureprefmanager.SecurePrefManager;
import com.dalnonor.secureprefmanager.SecurePrefManagerInit;
import com.sysatia.Screens;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Category;
import com.sysatia.latteforandroid.datalatte.Challenge;
import com.sysatia.latteforandroid.datalatte.ChallengeCreator;
import com.sysatia.latteforandroid.datalatte.Question;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnChallengeCreated;
import com.sysatia.latteforandroid.interfaces.OnNextQuestionListener;
import com.sysatia.latteforandroid.interfaces.OnSendAnswerResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing, reporting, the summary, the open challenges and deleting one; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own suffix for the user
     * names it creates.
     */
    private final long n = System.nanoTime();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.server();
        // Runs before any test writes a preference, such as "trick".
        new SecurePrefManagerInit.Initializer(app).useEncryption(true).initialize();
    }

    /** A game the signed-in challenger makes as CategoriesActivity makes it. */
    private Quiz created(User challenged, User challenger, int category) {
        Quiz[] done = new Quiz[1];
        // The challenge data (challenged, challenger, and a category known only by id) is set
        // before createChallenge is called.
        Challenge.createWith(app).withDataChallenge(challenged, challenger, new Category(category, ""));
        ChallengeCreator.createChallenge().setOnChallengeCreatedListener(new OnChallengeCreated() {
            @Override public void onCreate(Quiz quiz) { done[0] = quiz; }
            @Override public void onFailed(String error) { fail(error); }
        });
        // Blocks until the listener returns the quiz; onFailed fails the test instead.
        Screens.await(() -> done[0] != null);
        return done[0];
    }

    /** The signed-in user answers the next questions: r right, w a wrong pick, t the time ran out. */
    private void answer(Quiz quiz, String plan) {
        // Each character plays one question: fetch the next one, wait for it, send the answer, and
        // wait for the confirmation before the next character.
        for (char c : plan.toCharArray()) {
            Question[] q = new Question[1];
            Quiz.nextQuestion(app, "" + quiz.getQuizID(), new OnNextQuestionListener() {
                @Override public void onNext(Question question) { q[0] = question; }
                @Override public void onFailed(String error) { fail(error); }
            });
            Screens.await(() -> q[0] != null);
            // The wrong pick is possible answer 1 when the right id ends in 1, and answer 0
            // otherwise. For example, a right id of 41 picks index 1 and a right id of 42 picks
            // index 0.
            int right = q[0].getCorrectAnswer().getAnswerID(), wrong = q[0].getPossibleAnswers().get(right % 10 == 1 ? 1 : 0).getAnswerID();
            boolean[] sent = new boolean[1];
            // 'r' sends the right id and 'w' the wrong one; any other character sends "0" for a
            // timed-out question. So "rrwtr" sends right, right, wrong, 0, right.
            Quiz.sendAnswer(app, "" + q[0].getQuestionID(), "" + (c == 'r' ? right : c == 'w' ? wrong : 0), "" + quiz.getQuizID(), new OnSendAnswerResponseListener() {
                @Override public void onResponse(Quiz x) { sent[0] = true; }
                @Override public void onFailed(String error) { fail(error); }
            });
            Screens.await(() -> sent[0]);
        }
    }

    private QuizActivity play(Quiz quiz, User user) {
        QuizActivity screen = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("quiz", quiz).putExtra("user", user)).setup().get();
        // Returns only after the first question has loaded.
        Screens.await(() -> screen.getCurrentQuestion() != null);
        return screen;
    }

    private static List<TextView> answers(QuizActivity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.possibleAnswers);
        List<TextView> buttons = new ArrayList<>();
        // Each child of the answer list holds its button under R.id.btAnswer; the list is kept in
        // screen order.
        for (int i = 0; i < list.getChildCount(); i++) buttons.add((TextView) list.getChildAt(i).findViewById(R.id.btAnswer));
        return buttons;
    }

    /** The visible texts of a view, joined with "|". */
    private static String text(View view) {
        // A view that is not VISIBLE contributes "" together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        String s = "";
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String t = text(((ViewGroup) view).getChildAt(i));
            // Empty parts are dropped, and no separator goes before the first part. For example,
            // children "a", "" and "b" give "a|b".
            s += s.isEmpty() || t.isEmpty() ? t : "|" + t;
        }
        return s;
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** All rows of the list, laid out at once. */
    private static List<View> rows(RecyclerView list) {
        // A fixed 480 by 30000 layout makes the list create a child for every row at once, not
        // only for those that fit on a real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 30000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(text(row));
        return texts;
    }

    private static void touch(RecyclerView list, View row, int action) {
        long t = SystemClock.uptimeMillis();
        // Each touch lands 10 pixels in and 5 pixels below the row's top, inside that row. Its
        // down time equals the event time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, row.getTop() + 5, 0));
    }

    /** Taps the row and returns the challenge screen it opens. */
    private static PreviousSumaryActivity tap(CurrentGamesActivity games, int row) {
        RecyclerView list = (RecyclerView) games.findViewById(R.id.listCurrentGames);
        // The rows are laid out again before each touch so that row.getTop() is current.
        touch(list, rows(list).get(row), MotionEvent.ACTION_DOWN);
        // A down followed at once by an up counts as a tap, not a long press.
        touch(list, rows(list).get(row), MotionEvent.ACTION_UP);
        return Screens.next(games, PreviousSumaryActivity.class);
    }

    private static CurrentGamesActivity games(User user) {
        CurrentGamesActivity games = Robolectric.buildActivity(CurrentGamesActivity.class, new Intent().putExtra("user", user)).setup().get();
        // The adapter is set only when the games have loaded.
        Screens.await(() -> ((RecyclerView) games.findViewById(R.id.listCurrentGames)).getAdapter() != null);
        return games;
    }

    @Test
    public void playsFiveQuestionsToTheWin() {
        User me = Screens.signedIn("jug" + n, "clave123");
        SecurePrefManager.with(app).set("trick").value(true).go(); // the right answer shows in acceptColor
        QuizActivity quiz = play(created(me, me, 1), me);
        QuestionResultActivity result = null;
        for (int i = 1; i <= 5; i++) {
            if (i == 1) {
                // The first question is left until 60 seconds pass, so the time-out toast appears
                // and the question counts as an error.
                ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
                assertEquals("Tiempo finalizado", ShadowToast.getTextOfLatestToast());
            } else {
                // Clicks whichever answer shows in acceptColor.
                for (TextView b : answers(quiz)) if (b.getCurrentTextColor() == app.getResources().getColor(R.color.acceptColor)) b.performClick();
            }
            result = Screens.next(quiz, QuestionResultActivity.class);
            // The count trails the question number by one because question 1 timed out. For
            // example, i = 3 expects "Aciertos: 2".
            assertEquals("Aciertos: " + (i - 1), text(result, R.id.lbCorrectAnswers));
            // After the fifth result there is no next question to open.
            if (i == 5) break;
            assertEquals("Preguntas por contestar: " + (5 - i), text(result, R.id.lbUnansweredQuestions));
            String before = quiz.getCurrentQuestion().getText();
            result.findViewById(R.id.btNextQuestion).performClick();
            Screens.result(quiz, result, 345);
            // Waits until the question text changes, so the next round does not read the old
            // question.
            Screens.await(() -> !quiz.getCurrentQuestion().getText().equals(before));
        }
        // Four right answers and one time-out end as a win with one error.
        assertEquals("Ganaste", text(result, R.id.lbHeader));
        assertEquals("Errores: 1", text(result, R.id.lbIncorrectAnswers));
    }

    @Test
    public void reportedQuestionReachesTheServer() {
        User me = Screens.signedIn("rep" + n, "clave123");
        QuizActivity quiz = play(created(me, me, 2), me);
        // Any answer will do; the test only needs a result screen with the report button.
        answers(quiz).get(0).performClick();
        QuestionResultActivity result = Screens.next(quiz, QuestionResultActivity.class);
        result.findViewById(R.id.btReport).performClick();
        Screens.result(quiz, result, 345);
        assertEquals("Reportar Pregunta", Screens.dialogTitle());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the option expected in the report below as "Error en la Respuesta".
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Three seconds let the report be sent and the thanks dialog appear.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("¡Gracias por tu reporte!", Screens.dialogTitle());
        // The server stores a report as the user name, " sobre la pregunta ", the question id, ":
        // " and the reason.
        String report = me.getUserName() + " sobre la pregunta " + quiz.getCurrentQuestion().getQuestionID() + ": Error en la Respuesta";
        Screens.await(() -> Screens.server().reports.contains(report));
    }

    @Test
    public void summaryMarksEachAnswer() {
        User me = Screens.signedIn("res" + n, "clave123");
        Quiz quiz = created(me, me, 3);
        // The plan "rrwtr" yields marks C, C, I, I, C: a wrong pick and a time-out both count as
        // incorrect.
        answer(quiz, "rrwtr");
        ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class,
                new Intent().putExtra("quizID", quiz.getQuizID()).putExtra("userID", me.getIdUser())).setup().get();
        RecyclerView list = (RecyclerView) resume.findViewById(R.id.resumeListTest);
        Screens.await(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        // Five questions, each one header row plus four answer rows, give 25 rows.
        assertEquals(25, rows.size());
        String marks = "CCIIC";
        for (int s = 0; s < 5; s++) {
            assertTrue(text(rows.get(s * 5)).startsWith("Pregunta " + (s + 1) + ": " + (marks.charAt(s) == 'C' ? "Correcta" : "Incorrecta")));
            int right = 0, picked = 0;
            for (int a = 1; a <= 4; a++) {
                int color = ((TextView) rows.get(s * 5 + a).findViewById(R.id.answerText)).getCurrentTextColor();
                // The right answer is drawn in the button color and a wrong pick in rejectColor;
                // each question must have exactly one right answer.
                if (color == app.getResources().getColor(R.color.button)) right++;
                if (color == app.getResources().getColor(R.color.rejectColor)) picked++;
            }
            assertEquals(1, right);
            // Only the third question, the 'w' one, shows a picked wrong answer; the time-out on
            // the fourth shows no pick.
            assertEquals(s == 2 ? 1 : 0, picked);
        }
        // An unknown quiz id must end in the error toast and must not open a dialog.
        Robolectric.buildActivity(ResumeActivity.class, new Intent().putExtra("quizID", -1).putExtra("userID", me.getIdUser())).setup();
        Screens.await(() -> "Hubo un error al procesar la petición".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Screens.dialogTitle());
    }

    @Test
    public void openChallengesAreAcceptedRejectedOrSummed() {
        User b = Screens.signedIn("ret" + n, "clave123");
        Quiz solitaire = created(b, b, 2);
        // b finishes a solitaire game in category 2, which lists as Geografía.
        answer(solitaire, "rrrrr");
        User a = Screens.signedIn("reta" + n, "clave123");
        Quiz first = created(b, a, 1);
        created(b, a, 3);
        // b signs in again after a's sign-in, so the list is loaded for b.
        CurrentGamesActivity games = games(Screens.login(b.getUserName(), "clave123"));
        // Rows 0 and 3 are the section headers, rows 1 and 2 are a's two challenges, and row 4 is
        // the finished solitaire game.
        assertEquals(List.of("Pendientes", "Te retó reta" + n + "|Historia|Esperando Respuesta|Llevas 0 contestadas de 5",
                "Te retó reta" + n + "|Ciencia|Esperando Respuesta|Llevas 0 contestadas de 5",
                "Terminados", "Solitario|Geografía|Ganaste el reto|Acertaste 5 de 5"), texts((RecyclerView) games.findViewById(R.id.listCurrentGames)));

        PreviousSumaryActivity challenge = tap(games, 1);
        assertEquals("¿Aceptas el reto?", text(challenge, R.id.lbMessage));
        challenge.findViewById(R.id.btAccept).performClick();
        // Accepting row 1 opens the first challenge that a created.
        assertEquals(first.getQuizID(), Screens.next(challenge, QuizActivity.class).getCurrentQuiz().getQuizID());

        challenge = tap(games, 2);
        challenge.findViewById(R.id.btReject).performClick();
        PreviousSumaryActivity rejected = challenge;
        // Rejecting closes the challenge screen, so the test waits for that before reading the
        // toast.
        Screens.await(rejected::isFinishing);
        assertEquals("El reto ha sido rechazado", ShadowToast.getTextOfLatestToast());

        challenge = tap(games, 4);
        assertEquals("Acertaste 5 de 5", text(challenge, R.id.lbMessage));
        challenge.findViewById(R.id.btPlay).performClick();
        Intent resume = shadowOf(challenge).getNextStartedActivity();
        assertEquals(ResumeActivity.class.getName(), resume.getComponent().getClassName());
        // For a finished game, play opens the summary of that same quiz.
        assertEquals(solitaire.getQuizID(), resume.getIntExtra("quizID", 0));
    }

    @Test
    public void longPressDeletesAChallenge() {
        User me = Screens.signedIn("bor" + n, "clave123");
        created(me, me, 1);
        created(me, me, 2);
        CurrentGamesActivity games = games(me);
        RecyclerView list = (RecyclerView) games.findViewById(R.id.listCurrentGames);
        RecyclerView.Adapter shown = list.getAdapter();
        // A two-second hold is past the long-press timeout. On a header row it must open no
        // dialog.
        touch(list, rows(list).get(0), MotionEvent.ACTION_DOWN); // the "Pendientes" header
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(list, rows(list).get(0), MotionEvent.ACTION_UP);
        assertNull(Screens.dialogTitle());
        touch(list, rows(list).get(1), MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Eliminar", Screens.dialogTitle());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A new adapter replaces the old one after the deletion, so the test waits for the adapter
        // to change.
        Screens.await(() -> list.getAdapter() != shown);
        assertEquals("El reto ha sido eliminado correctamente", ShadowToast.getTextOfLatestToast());
        // One solitaire game remains. The last entry, "", is a row with no visible text.
        assertEquals(List.of("Pendientes", "Solitario|Geografía|Debes comenzar tus preguntas|Llevas 0 contestadas de 5", ""), texts(list));
    }

    /** The quizzes the rows open, top to bottom; each row shows the quiz it opens. */
    private static List<Integer> opened(CurrentGamesActivity games) {
        List<String> texts = texts((RecyclerView) games.findViewById(R.id.listCurrentGames));
        List<Integer> ids = new ArrayList<>();
        // Only the game rows are tapped; headers and empty rows are skipped.
        for (int row = 0; row < texts.size(); row++) if (texts.get(row).startsWith("Solitario")) {
            Quiz quiz = tap(games, row).getIntent().getParcelableExtra("quiz");
            // The tapped row's text must name the category of the quiz it opened.
            assertTrue(texts.get(row).contains(quiz.getCategory().getName()));
            ids.add(quiz.getQuizID());
        }
        return ids;
    }

    /** Each row, whatever its section, opens its own quiz; with no pending quiz as well. */
    @Test
    public void rowsOpenTheirOwnQuiz() {
        User me = Screens.signedIn("fil" + n, "clave123");
        Quiz first = created(me, me, 1), second = created(me, me, 2);
        answer(first, "rrrrr");
        answer(second, "rrrrr");
        // Finished quizzes open in the order they were created.
        assertEquals(List.of(first.getQuizID(), second.getQuizID()), opened(games(me)));
        Quiz pending = created(me, me, 3);
        // The new pending quiz is listed first, above the finished ones.
        assertEquals(List.of(pending.getQuizID(), first.getQuizID(), second.getQuizID()), opened(games(me)));
    }

    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** A quiz as the server sends it, between user 1 (yo, the challenger) and user 2 (rival), with the given fields changed. */
    private static JSONObject quiz(int id, String fields) throws Exception {
        // Template for a user in the JSON; the id and uname are filled in by String.format.
        String user = "{iduser:%d,fbid:'',iostoken:'',uname:%s,email:'',country:'',lives:3,xp:0,points:0,victories:0,level:1,locked:'0'}";
        // Unquoted keys and values are accepted by org.json's lenient parser. "created" is set to
        // the current time, so a quiz is fresh unless a field overrides it.
        JSONObject q = new JSONObject("{category:{idcategory:1,name:Historia},started:0,ended:0,answered:0,unanswered:5,correct:0,incorrect:0,"
                + "solitaire:false,accepted:false,rejected:false,winner:0,tie:0}").put("idquiz", id).put("created", DATE.format(new Date()))
                .put("challenger", new JSONObject(String.format(user, 1, "yo"))).put("challenged", new JSONObject(String.format(user, 2, "rival")));
        JSONObject f = new JSONObject(fields);
        for (java.util.Iterator<String> k = f.keys(); k.hasNext(); ) {
            String key = k.next();
            // Each given top-level field replaces the default. For example, "{solitaire:true}"
            // turns on only that flag.
            q.put(key, f.get(key));
        }
        return q;
    }

    private static String ago(int hours) {
        // The result is quoted so it can be placed inside a field string. With int multiplication,
        // hours above 596 would overflow, so the factor is long. For example, 25 gives the time
        // 90000000 ms earlier.
        return "'" + DATE.format(new Date(System.currentTimeMillis() - hours * 3600000L)) + "'";
    }

    @Test
    public void adapterTellsEachStatus() throws Exception {
        // Fields shared by every finished case: started, ended, and all five questions answered.
        String ended = "started:1,ended:1,answered:5,unanswered:0,";
        // Each case holds the viewing user's id (1 is the challenger "yo", 2 is "rival"), the
        // fields to change and the expected row text. For example, "2" with "{}" reads "Te retó
        // yo".
        String[][] cases = {
                {"1", "{}", "Retaste a rival|Historia|Esperando Respuesta|Llevas 0 contestadas de 5"},
                {"2", "{}", "Te retó yo|Historia|Esperando Respuesta|Llevas 0 contestadas de 5"},
                {"1", "{accepted:true}", "Retaste a rival|Historia|Reto Aceptado|Llevas 0 contestadas de 5"},
                {"2", "{accepted:true,rejected:true}", "Te retó yo|Historia|Reto Rechazado|Llevas 0 contestadas de 5"},
                {"1", "{solitaire:true}", "Solitario|Historia|Debes comenzar tus preguntas|Llevas 0 contestadas de 5"},
                {"1", "{solitaire:true,started:1,answered:1,unanswered:4}", "Solitario|Historia|Debes terminar tus preguntas|Llevas 1 contestada de 5"},
                {"1", "{started:1,answered:2,unanswered:3}", "Retaste a rival|Historia|Esperando Respuesta|Llevas 2 contestadas de 5"},
                {"1", "{" + ended + "solitaire:true,correct:2}", "Solitario|Historia|Perdiste el reto|Acertaste 2 de 5"},
                {"1", "{" + ended + "solitaire:true,correct:3}", "Solitario|Historia|Ganaste el reto|Acertaste 3 de 5"},
                {"2", "{" + ended + "correct:4,winner:2}", "Te retó yo|Historia|Ganaste el reto|Acertaste 4 de 5"},
                {"1", "{" + ended + "correct:1}", "Retaste a rival|Historia|Esperando al contrincante|Acertaste 1 de 5"},
                {"1", "{" + ended + "correct:2,tie:1}", "Retaste a rival|Historia|Empate|Acertaste 2 de 5"},
                {"1", "{" + ended + "correct:1,winner:2}", "Retaste a rival|Historia|Perdiste el reto|Acertaste 1 de 5|-1 vida"},
                {"1", "{started:1,answered:2,unanswered:3,created:" + ago(25) + "}", "Retaste a rival|Historia|Caducó el reto (24h)|Llevas 2 contestadas de 5"},
        };
        // One row, rebound case after case as the list recycles it.
        CurrentGamesAdapter.HomeFragmentViewHolder row = new CurrentGamesAdapter(app, new ArrayList<>(), 0, 0).onCreateViewHolder(new FrameLayout(app), 0);
        // The same holder is bound case after case, so a value left over from an earlier case
        // would show up in a later one.
        for (String[] c : cases) {
            // readQuizFromJSON is given an array holding one object, with the quiz under "data".
            Quiz q = Quiz.readQuizFromJSON(new JSONArray().put(new JSONObject().put("data", quiz(1, c[1]))).toString());
            q.setUser(new User(Integer.parseInt(c[0])));
            ArrayList<Quiz> list = new ArrayList<>(List.of(q));
            new CurrentGamesAdapter(app, list, 1, 0).onBindViewHolder(row, 0, 0, 0);
            // The case's fields are the failure message, so a failure names the case that broke.
            assertEquals(c[1], c[2], text(row.itemView));
        }
        User b = Screens.signedIn("dej" + n, "clave123"), a = Screens.signedIn("deja" + n, "clave123");
        // a challenges b and opens the quiz as a.
        ActivityController<QuizActivity> left = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("quiz", created(b, a, 1)).putExtra("user", a)).setup();
        Screens.await(() -> left.get().getCurrentQuestion() != null);
        left.get().onBackPressed(); // opened, then left unanswered
        left.pause().stop().destroy();
        // With the screen already destroyed, 60 seconds pass without a time-out toast.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Opening and leaving the quiz must not count any answer or start the 24-hour expiry.
        assertEquals(List.of("Pendientes", "Retaste a dej" + n + "|Historia|Esperando Respuesta|Llevas 0 contestadas de 5", ""),
                texts((RecyclerView) games(a).findViewById(R.id.listCurrentGames)));
    }

    @Test
    public void challengesSplitIntoActiveFinishedAndAll() throws Exception {
        // Quiz 1 is new, 2 has ended, 3 was made 25 hours ago and never started, and 4 was started
        // 23 hours ago.
        JSONArray data = new JSONArray().put(quiz(1, "{}")).put(quiz(2, "{started:1,ended:1,answered:5,unanswered:0}"))
                .put(quiz(3, "{created:" + ago(25) + "}")).put(quiz(4, "{started:1,answered:1,unanswered:4,created:" + ago(23) + "}"));
        ArrayList<ArrayList<Quiz>> lists = Quiz.getCurrentChallengesFromJSON(new JSONArray().put(new JSONObject().put("success", true).put("data", data)).toString());
        String ids = "";
        for (List<Quiz> list : lists) {
            ids += "/";
            for (Quiz q : list) ids += q.getQuizID();
        }
        // The lists hold the active games (1, 4), then the finished ones including the expired 3
        // (2, 3), then all four.
        assertEquals("/14/23/1234", ids);
    }
}
