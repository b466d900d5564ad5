/*
 * Drives the change-password, feedback and statistics screens under Robolectric, each built by
 * open with a signed-in User in its "user" extra. The password test fills the three fields and
 * presses the menu action through send, then reads and closes the latest MaterialDialog with
 * shown. Replies that arrive later are waited for with Screens.await before anything is asserted.
 * The statistics test checks the ranking order and the intent a tap starts. It then checks that a
 * screen destroyed before its reply arrives raises no uncaught exception.
 */
package com.sysatia.doctortrivia;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.Screens;
import com.sysatia.doctortrivia.statistics.StatisticsActivity;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.user.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Change password, feedback and statistics, each opened as UserActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Called before every test; the tests later read the result of this same call again, as
        // the feedback list and as a lock.
        Screens.server();
    }

    private static <T extends Activity> T open(Class<T> type, User user) {
        // setup() takes the activity through create, start and resume and returns the live
        // instance; the user travels under the "user" key of an intent aimed at that class.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user", user)).setup().get();
    }

    /**
     * StartTest also uses this to change a password in the middle of its flow. The text is set
     * before the click, so the action reads these values and not the previous ones.
     */
    static void send(ChangePasswordActivity screen, String current, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.txtCurrentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.txtNewPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.txtConfirmPassword)).setText(confirm);
        // Clicks the toolbar action directly, so no button in the layout is involved.
        shadowOf(screen).clickMenuItem(R.id.action_change_password);
    }

    /** The showing dialog's title and text, and it is closed. */
    private static String shown() {
        // Returns null when the latest dialog is not showing. A dialog that has been dismissed
        // here therefore cannot pass a later check as "shown" unless a new dialog has appeared.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Joins title and content with ": ", for example "Mensaje" and "Contraseña cambiada
        // correctamente" give "Mensaje: Contraseña cambiada correctamente".
        String shown = d.isShowing() ? d.getTitleView().getText() + ": " + d.getContentView().getText() : null;
        d.dismiss();
        return shown;
    }

    @Test
    public void changesThePasswordAndTheNewOneSignsIn() {
        // The nanoTime suffix keeps names from separate runs and tests apart, so signedIn creates
        // a fresh account each time.
        String name = "hugo" + System.nanoTime();
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, Screens.signedIn(name, "secreta1"));
        // The same refusal is expected for a mismatched pair (nueva12 against nueva13) and for a
        // four-character password. Neither step awaits, so the dialog must already be up when the
        // click returns.
        String refused = "Las contraseñas no coinciden: Llene los campos correctamente";
        send(screen, "secreta1", "nueva12", "nueva13");
        assertEquals(refused, shown());
        send(screen, "secreta1", "cort", "cort");
        assertEquals(refused, shown());
        // A wrong current password with a valid new pair takes the asynchronous path, so the test
        // waits for a dialog titled "Mensaje" before reading it.
        send(screen, "otra123", "nueva12", "nueva12");
        Screens.await(() -> "Mensaje".equals(Screens.dialogTitle()));
        assertEquals("Mensaje: Hubo un problema al cambiar la contraseña", shown());
        // The correct current password is sent last, because after a success "secreta1" would no
        // longer be the current one.
        send(screen, "secreta1", "nueva12", "nueva12");
        Screens.await(() -> "Mensaje".equals(Screens.dialogTitle()));
        assertEquals("Mensaje: Contraseña cambiada correctamente", shown());

        // Signing in with the new password shows that the change took effect beyond the dialog
        // text.
        assertEquals(name, Screens.login(name, "nueva12").getUserName());
    }

    @Test
    public void sendsFeedbackAndRefusesAnEmptyOne() {
        FeedbackActivity screen = open(FeedbackActivity.class, Screens.signedIn("ines" + System.nanoTime(), "secreta1"));
        // With the comment field still empty, the refusal toast must be present as soon as the
        // click returns.
        shadowOf(screen).clickMenuItem(R.id.action_send_feedback);
        assertEquals("Se requiere el campo de comentario", ShadowToast.getTextOfLatestToast());
        // Quotes, a backslash and a newline check that the text reaches the server unchanged.
        String comment = "Me gusta \"mucho\", pero C:\\ falla\ny tarda";
        ((EditText) screen.findViewById(R.id.txtComment)).setText(comment);
        shadowOf(screen).clickMenuItem(R.id.action_send_feedback);
        Screens.await(() -> "Tu comentario ha sido enviado correctamente".equals(ShadowToast.getTextOfLatestToast()));
        // The server records "name: comment", with the name taken from Screens.lastName.
        assertTrue(Screens.server().feedback.contains(Screens.lastName + ": " + comment));
    }

    @Test
    public void ranksUsersByXpAndATapOpensOneAsAChallenge() {
        String other = "juan" + System.nanoTime();
        // A second account is created first, so the ranking has more than one row and contains a
        // user other than the viewer.
        Screens.signedIn(other, "secreta1");
        User me = Screens.signedIn("kim" + System.nanoTime(), "secreta1");
        StatisticsActivity screen = open(StatisticsActivity.class, me);
        ListView list = (ListView) screen.findViewById(R.id.listSXP);
        // The adapter is set only once the ranking has arrived, so its presence marks the end of
        // loading.
        Screens.await(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertTrue(rows.getCount() > 1);
        int tapped = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            User u = (User) rows.getItem(i);
            TextView rank = (TextView) rows.getView(i, null, list).findViewById(R.id.lbItemCounter);
            // Each row's counter label is its 1-based position: row 0 reads "1", row 1 reads "2".
            assertEquals(String.valueOf(i + 1), rank.getText().toString());
            // XP must not rise down the list; equal values are allowed.
            if (i > 0) assertTrue(((User) rows.getItem(i - 1)).getXp() >= u.getXp());
            if (u.getUserName().equals(other)) tapped = i;
        }
        // Position and id are both the row index. The click goes to the list's item listener as a
        // real tap would.
        list.performItemClick(null, tapped, tapped);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other, ((User) started.getParcelableExtra("user")).getUserName());
        assertTrue(started.getBooleanExtra("isChallenge", false));
        assertEquals(me.getUserName(), ((User) started.getParcelableExtra("currentUser")).getUserName());

        Throwable[] crashed = new Throwable[1]; // a ranking that arrives after the screen was left is dropped
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on any thread without its own handler is stored here instead of
        // ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed[0] = e);
        try {
            // The screen is built and destroyed inside the lock, so it is already gone when the
            // reply can be delivered.
            synchronized (Screens.server()) { // holds the server's reply
                Robolectric.buildActivity(StatisticsActivity.class, new Intent().putExtra("user", me)).setup().destroy();
            }
            long end = System.currentTimeMillis() + 1000;
            // Ends at the first crash or after one second, whichever comes first.
            Screens.await(() -> crashed[0] != null || System.currentTimeMillis() > end);
            assertNull(crashed[0]);
        } finally {
            // Restores the previous handler so later tests see it unchanged.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
