/*
 * Robolectric tests that drive the new-challenge screens against the local game server and check
 * the quiz or profile each path leads to. Each test registers its own accounts, named with a
 * per-instance nanoTime suffix. It then moves between screens with Screens.next, which waits for
 * the started intent and builds the next activity from it. Every wait goes through Screens.await,
 * which idles the main looper until a condition holds, because the app's requests answer on other
 * threads.
 */
package com.sysatia.doctortrivia;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonor.secureprefmanager.SecurePrefManager;
import com.dalnonor.secureprefmanager.SecurePrefManagerInit;
import com.sysatia.Screens;
import com.sysatia.game.QuizActivity;
import com.sysatia.latteforandroid.datalatte.Category;
import com.sysatia.latteforandroid.datalatte.Challenge;
import com.sysatia.latteforandroid.datalatte.ChallengeCreator;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnChallengeCreated;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;
import com.sysatia.user.CategoriesActivity;
import com.sysatia.user.ListUsersActivity;
import com.sysatia.user.ProfileActivity;
import com.sysatia.user.SearchUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A new challenge, solitaire or against a user found by name, among Facebook friends or at random. */
@RunWith(RobolectricTestRunner.class)
public class NewChallengeTest {

    /**
     * Names built from n give each test its own new accounts.
     */
    private final long n = System.nanoTime();

    @Before
    public void setUp() {
        // The server must be running before any app request. SecurePrefManager must be initialised
        // before ListUsersActivity or the Facebook test reads or writes the token.
        Screens.server();
        new SecurePrefManagerInit.Initializer(RuntimeEnvironment.getApplication()).useEncryption(true).initialize();
    }

    /** NewChallengeActivity for the user, one of its buttons pressed and, the first time, its bottom dialog continued. */
    private NewChallengeActivity press(User me, int button) {
        NewChallengeActivity screen = Robolectric.buildActivity(NewChallengeActivity.class, new Intent().putExtra("user", me)).setup().get();
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return screen;
    }

    private static List<String> names(ListView list) {
        // The adapter is set only once a request answers with a list; a failed lookup never sets
        // it, so this wait then ends in a timeout.
        Screens.await(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
        return names;
    }

    /** Picks the category at the row and waits for the quiz to show its first question. */
    private static Quiz play(CategoriesActivity categories, int row) {
        ListView list = (ListView) categories.findViewById(R.id.listCategories);
        // Three categories are expected. The row is also passed as the item id, which
        // CategoriesActivity ignores, since its listener uses the position only.
        assertEquals(3, names(list).size());
        list.performItemClick(null, row, row);
        QuizActivity quiz = Screens.next(categories, QuizActivity.class);
        // Waiting for the question text means getCurrentQuiz() is read after QuizActivity has
        // shown the quiz.
        Screens.await(() -> ((TextView) quiz.findViewById(R.id.txtQuestion)).length() > 0);
        assertEquals(4, ((ViewGroup) quiz.findViewById(R.id.possibleAnswers)).getChildCount());
        return quiz.getCurrentQuiz();
    }

    /** The user tapped in the list goes to the profile as a challenge. */
    private static User tap(ListUsersActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.listUsers);
        list.performItemClick(null, names(list).indexOf(name), 0);
        // getNextStartedActivity consumes the intent; ProfileActivity is never built here, and
        // only its extras are checked.
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isChallenge", false));
        return profile.getParcelableExtra("user");
    }

    @Test
    public void solitaireIsPlayedInThePickedCategory() {
        User me = Screens.signedIn("sol" + n, "clave123");
        Quiz quiz = play(Screens.next(press(me, R.id.btSolitaire), CategoriesActivity.class), 1);
        assertTrue(quiz.isSolitaire());
        assertEquals("Geografía", quiz.getCategory().getName());
    }

    /** With no server the request fails at once, before the caller has set its listener; the listener still hears of it. */
    @Test
    public void aChallengeThatFailsAtOnceReachesTheListenerSetAfterIt() throws Exception {
        User me = Screens.signedIn("caida" + n, "clave123");
        Challenge.createWith(RuntimeEnvironment.getApplication()).withDataChallenge(me, me, new Category(2, ""));
        // Stopping the server after the data is set makes the request fail, and the half-second
        // sleep lets that failure happen before the listener is attached.
        Screens.server().stop();
        try {
            ChallengeCreator creator = ChallengeCreator.createChallenge();
            Thread.sleep(500);
            String[] failed = new String[1];
            creator.setOnChallengeCreatedListener(new OnChallengeCreated() {
                @Override public void onCreate(Quiz quiz) { fail("created"); }
                @Override public void onFailed(String error) { failed[0] = error; }
            });
            Screens.await(() -> failed[0] != null);
        } finally {
            // A new server is started whatever the outcome, so later tests find one running.
            Screens.server();
        }
    }

    @Test
    public void userFoundByNameIsChallengedFromTheProfile() {
        Screens.registered("riv" + n + "a", "clave123");
        Screens.registered("riv" + n + "b", "clave123");
        User me = Screens.signedIn("bus" + n, "clave123");
        SearchUserActivity search = Screens.next(press(me, R.id.btSearchUser), SearchUserActivity.class);
        search.findViewById(R.id.btSearch).performClick();
        // An empty search shows the "Error" alert and starts no request.
        assertEquals("Error", Screens.dialogTitle());
        ((EditText) search.findViewById(R.id.txtSearch)).setText("riv" + n);
        search.findViewById(R.id.btSearch).performClick();
        ListView list = (ListView) search.findViewById(R.id.listUsers);
        // Both accounts share the searched prefix and come back in the order a, b, so row 1 is b.
        assertEquals(List.of("riv" + n + "a", "riv" + n + "b"), names(list));
        list.performItemClick(null, 1, 1);
        ProfileActivity profile = Screens.next(search, ProfileActivity.class);
        assertEquals("riv" + n + "b", ((TextView) profile.findViewById(R.id.lbUserName)).getText().toString());
        profile.findViewById(R.id.btChallengeNow).performClick();
        Quiz quiz = play(Screens.next(profile, CategoriesActivity.class), 0);
        assertFalse(quiz.isSolitaire());
        assertEquals("riv" + n + "b", quiz.getChallenge().getUserChallenged().getUserName());
        // Row 0 of the categories is Historia, and the challenged user is the one picked from the
        // profile, not the signed-in one.
        assertEquals("Historia", quiz.getCategory().getName());
    }

    private static void facebookAccount(String name) {
        boolean[] done = new boolean[1];
        // The first constructor argument becomes the account's Facebook ID, as the last assert of
        // the Facebook test checks against "fb" plus the name.
        User.register(RuntimeEnvironment.getApplication(), new User("fb" + name, name + "@correo.es", name, "clave123", "", "España"), new OnUserRegistered() {
            @Override public void onSuccess(User user) { done[0] = true; }
            @Override public void onFailed(String error) { fail(error); }
        });
        Screens.await(() -> done[0]);
    }

    @Test
    public void facebookFriendsAreListedToChallenge() {
        facebookAccount("ami" + n + "a");
        facebookAccount("ami" + n + "b");
        facebookAccount("yo" + n);
        User me = Screens.login("yo" + n, "clave123");
        // The token is stored before the screen opens, because load() reads it in onCreate.
        SecurePrefManager.with(RuntimeEnvironment.getApplication()).set("fb_access_token").value("token" + n).go();
        ListUsersActivity friends = Screens.next(press(me, R.id.btFacebookFriend), ListUsersActivity.class);
        List<String> names = names((ListView) friends.findViewById(R.id.listUsers));
        assertTrue(names.contains("ami" + n + "a"));
        // The signed-in user must not appear among his own friends.
        assertFalse(names.contains("yo" + n));
        assertEquals("fbami" + n + "b", tap(friends, "ami" + n + "b").getFacebookID());
    }

    @Test
    public void randomUserIsListedToChallenge() {
        Screens.registered("otro" + n, "clave123");
        User me = Screens.signedIn("azar" + n, "clave123");
        ListUsersActivity random = Screens.next(press(me, R.id.btRandomUser), ListUsersActivity.class);
        List<String> names = names((ListView) random.findViewById(R.id.listUsers));
        assertEquals(1, names.size());
        // The single random user is not the signed-in one, and tapping it sends that same user to
        // the profile.
        assertNotEquals(me.getUserName(), names.get(0));
        assertEquals(names.get(0), tap(random, names.get(0)).getUserName());
    }
}
