/*
 * Signs in from MainActivity through LoginActivity against the server Screens starts for each
 * test, and checks the two dialogs that end a failed attempt: one for a wrong password and one for
 * an empty field.
 */
package com.sysatia.user;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.Screens;
import com.sysatia.doctortrivia.MainActivity;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Screens.server();
        main = Screens.start();
    }

    @Test
    public void signsInWithNameAndPasswordAndReachesHome() {
        // The form below reads the name just registered back from Screens.lastName.
        Screens.registered("ana" + System.nanoTime(), "secreta1");
        main.findViewById(R.id.btSimpleLogin).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(Screens.lastName);
        ((EditText) login.findViewById(R.id.txtUserPassword)).setText("secreta1");
        login.findViewById(R.id.btSingIn).performClick();
        // Login closes only after the server answers, so the test waits; main then gets its result
        // under request code 1 and opens home with the user.
        Screens.await(login::isFinishing);
        Screens.result(main, login, 1);
        UserActivity home = Screens.next(main, UserActivity.class);
        assertEquals(Screens.lastName, ((User) home.getIntent().getParcelableExtra("user")).getUserName());
    }

    @Test
    public void wrongPasswordShowsTheInvalidDialog() {
        Screens.registered("bea" + System.nanoTime(), "secreta1");
        main.findViewById(R.id.btSimpleLogin).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(Screens.lastName);
        ((EditText) login.findViewById(R.id.txtUserPassword)).setText("otra");
        login.findViewById(R.id.btSingIn).performClick();
        // The refusal comes back from the server later, so the dialog title is awaited, not
        // checked at once.
        Screens.await(() -> "Contraseña o email inválidos".equals(Screens.dialogTitle()));
    }

    @Test
    public void emptyFieldShowsAnAlert() {
        main.findViewById(R.id.btSimpleLogin).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);
        // With both fields empty, the alert shows within the click, before any request.
        login.findViewById(R.id.btSingIn).performClick();
        assertEquals("Error", Screens.dialogTitle());
    }
}
