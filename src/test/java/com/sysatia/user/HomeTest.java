/*
 * Tests the signed-in screens: home, profile and lives, each opened by open with a User in the
 * user extra. homeAfterAGame changes the account on the server by making a game, then opens home
 * with the User object from before it, so the screen must load its own figures. The paid-pack test
 * replaces IabHelper.payer with a lambda that returns a token and puts back one that returns null
 * in finally.
 */
package com.sysatia.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.sysatia.Screens;
import com.sysatia.billing.IabHelper;
import com.sysatia.doctortrivia.ChangePasswordActivity;
import com.sysatia.doctortrivia.FeedbackActivity;
import com.sysatia.doctortrivia.NewChallengeActivity;
import com.sysatia.doctortrivia.R;
import com.sysatia.doctortrivia.statistics.StatisticsActivity;
import com.sysatia.game.CurrentGamesActivity;
import com.sysatia.latteforandroid.datalatte.Category;
import com.sysatia.latteforandroid.datalatte.Challenge;
import com.sysatia.latteforandroid.datalatte.ChallengeCreator;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnChallengeCreated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home, the profile and the lives screens, and the purchase path. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    private static <T extends Activity> T open(Class<T> type, User user) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user", user)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Home after a solitaire game was made: a life spent and one open challenge, unlike the user it was opened with. */
    private static UserActivity homeAfterAGame() {
        User me = Screens.signedIn("eva" + System.nanoTime(), "secreta1");
        // The one-element array lets the listener hand back the new quiz for the wait below.
        Quiz[] made = new Quiz[1];
        Challenge.createWith(RuntimeEnvironment.getApplication()).withDataChallenge(me, me, new Category(1, "Historia"));
        ChallengeCreator.createChallenge().setOnChallengeCreatedListener(new OnChallengeCreated() {
            @Override public void onCreate(Quiz quiz) { made[0] = quiz; }
            @Override public void onFailed(String error) { fail(error); }
        });
        Screens.await(() -> made[0] != null);
        UserActivity home = open(UserActivity.class, me);
        // A new account starts with 3 lives, as the profile test shows, so 2 is 3 minus the one
        // spent.
        Screens.await(() -> text(home, R.id.txtCurrentLives).equals("2") && text(home, R.id.lbOpenChallenges).equals("1"));
        assertEquals(me.getUserName(), text(home, R.id.lbUserName));
        return home;
    }

    @Test
    public void homeShowsTheUserAndOpensEachScreenWithHim() {
        UserActivity home = homeAfterAGame();
        // buttons[i] must open screens[i], so the two arrays stay in the same order.
        int[] buttons = {R.id.btNewChallenge, R.id.btCurrentGames, R.id.btProfile, R.id.btLives, R.id.btStatistics, R.id.btFeedback, R.id.btChangePassword};
        Class<?>[] screens = {NewChallengeActivity.class, CurrentGamesActivity.class, ProfileActivity.class, LivesActivity.class,
                StatisticsActivity.class, FeedbackActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the one its
            // own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(Screens.lastName, ((User) started.getParcelableExtra("user")).getUserName());
        }
    }

    @Test
    public void profileShowsTheFiguresAndUploadsAPickedPicture() throws Exception {
        User me = Screens.signedIn("fer" + System.nanoTime(), "secreta1");
        ProfileActivity profile = open(ProfileActivity.class, me);
        int[] ids = {R.id.lbUserName, R.id.txtCurrentLives, R.id.txtCurrentLevel, R.id.lbPoints, R.id.lbXP, R.id.lbVictories,
                R.id.lbNextLevelPoints, R.id.lbNextLevelXP, R.id.lbNextLevelVictories};
        // A new account: 3 lives, level 1, no points, XP or victories, and next-level targets of
        // 50 points, 150 XP and 5 victories.
        String[] shown = {me.getUserName(), "3", "1", "0", "0", "0", "50", "150", "5"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(profile, ids[i]));

        File picture = File.createTempFile("foto", ".jpg");
        // ISO-8859-1 maps each of these characters to one byte, so the first two become 0xFF and
        // 0xD8 and the \r\n stays two bytes; the upload must return these bytes unchanged.
        byte[] bytes = "\u00ff\u00d8 una foto\r\n de perfil".getBytes("ISO-8859-1");
        Files.write(picture.toPath(), bytes);
        RxImagePicker.pick(Uri.fromFile(picture));
        profile.findViewById(R.id.userPic).performClick();
        MaterialDialog from = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the first source in the chooser dialog and confirms it.
        from.setSelectedIndex(0);
        from.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("DrTrivia", Screens.dialogTitle());
        // A DrTrivia dialog shows during the upload; the picture is read back only once no dialog
        // is left.
        Screens.await(() -> Screens.dialogTitle() == null);
        // The server must serve back the exact bytes at /picture/ followed by the user's id.
        assertArrayEquals(bytes, new URL("http://127.0.0.1:18080/picture/" + me.getIdUser()).openStream().readAllBytes());
    }

    @Test
    public void livesShowsTheNextLifeAndAnUnpaidPackFails() {
        UserActivity home = homeAfterAGame();
        home.findViewById(R.id.btLives).performClick();
        LivesActivity lives = Screens.next(home, LivesActivity.class);
        assertEquals("2", text(lives, R.id.txtCurrentLives));
        assertTrue(text(lives, R.id.nextLife).startsWith("Próxima vida: "));
        lives.findViewById(R.id.btLives3).performClick();
        // The pack is not paid for here, so the purchase fails with a toast and the count stays at
        // 2.
        assertEquals("Ha ocurrido un error, vuelve a intentar más tarde...", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(lives, R.id.txtCurrentLives));
    }

    @Test
    public void aPaidPackAddsItsLivesAndCanBeBoughtAgain() {
        LivesActivity lives = open(LivesActivity.class, Screens.signedIn("gil" + System.nanoTime(), "secreta1"));
        IabHelper.payer = sku -> "GPA." + sku;
        try {
            lives.findViewById(R.id.btLives2).performClick();
            // Each btLives2 pack adds 16: 3 + 16 = 19, then 19 + 16 = 35, so the same pack can be
            // bought again.
            Screens.await(() -> text(lives, R.id.txtCurrentLives).equals("19"));
            lives.findViewById(R.id.btLives2).performClick();
            Screens.await(() -> text(lives, R.id.txtCurrentLives).equals("35"));
        } finally {
            // Restores the payer that gives no token, even if a wait above fails, so later tests
            // see purchases go unpaid.
            IabHelper.payer = sku -> null;
        }
        assertEquals("¡Tienes vidas para jugar!", text(lives, R.id.nextLife));
        assertNull(Screens.dialogTitle());
    }
}
