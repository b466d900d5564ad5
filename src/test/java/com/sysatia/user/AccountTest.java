/*
 * Drives the account screens under Robolectric against the server from Screens: password recovery
 * from the login screen, sign-up without an email, and sign-up after an email check. setUp starts
 * the server and a fresh MainActivity before each test. A test moves on by clicking with click,
 * takes the screen just started with Screens.next, and returns a finished screen's result to the
 * one that opened it with Screens.result. Names carry a nanoTime suffix so each run makes new
 * accounts.
 */
package com.sysatia.user;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.Screens;
import com.sysatia.doctortrivia.MainActivity;
import com.sysatia.doctortrivia.R;
import com.sysatia.doctortrivia.RegisterWithEmailActivity;
import com.sysatia.latteforandroid.datalatte.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recovering a password, and signing up without and with an email. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Screens.server();
        main = Screens.start();
    }

    @Test
    public void recoversThePasswordAndClosesLogin() {
        String email = Screens.registered("dan" + System.nanoTime(), "secreta1").getEmail();
        // click returns the screen it clicked, so Screens.next can take the activity that the
        // click started.
        LoginActivity login = Screens.next(click(main, R.id.btSimpleLogin), LoginActivity.class);
        RecoverPasswordActivity recover = Screens.next(click(login, R.id.btRecoverPassword), RecoverPasswordActivity.class);
        ((EditText) recover.findViewById(R.id.txtEmailRecover)).setText(email);
        click(recover, R.id.btRecover);
        Screens.await(() -> "Revisa tu buzón".equals(Screens.dialogTitle()));
        // The mailed map is looked up by address, so this shows the recovery mail went to this
        // account's email.
        assertTrue(Screens.server().mailed.containsKey(email));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.result(login, recover, 20);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyRecoveryEmailShowsAnAlert() {
        LoginActivity login = Screens.next(click(main, R.id.btSimpleLogin), LoginActivity.class);
        RecoverPasswordActivity recover = Screens.next(click(login, R.id.btRecoverPassword), RecoverPasswordActivity.class);
        // No await: the empty-field alert comes within the click, before any request.
        click(recover, R.id.btRecover);
        assertEquals("Error", Screens.dialogTitle());
    }

    @Test
    public void signsUpWithoutEmail() {
        String name = "eva" + System.nanoTime();
        SignUpActivity signUp = Screens.next(click(main, R.id.btWithoutEmail), SignUpActivity.class);
        register(signUp, name, "secreta1");
        Screens.await(signUp::isFinishing);
        // Sign-up returns to main under code 2, and main then opens the home screen with the new
        // user and first_time set.
        Screens.result(main, signUp, 2);
        UserActivity home = Screens.next(main, UserActivity.class);
        assertEquals(name, ((User) home.getIntent().getParcelableExtra("user")).getUserName());
        assertTrue(home.getIntent().getBooleanExtra("first_time", false));
    }

    @Test
    public void differingPasswordsShowAnAlert() {
        SignUpActivity signUp = Screens.next(click(main, R.id.btWithoutEmail), SignUpActivity.class);
        // The first password is secreta1 and the repeat is otra, so the form is rejected at once
        // and the screen stays open.
        register(signUp, "fer" + System.nanoTime(), "otra");
        assertEquals("Error", Screens.dialogTitle());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void takenNameIsNotRegisteredAgain() {
        String name = Screens.registered("ivo" + System.nanoTime(), "secreta1").getUserName();
        SignUpActivity signUp = Screens.next(click(main, R.id.btWithoutEmail), SignUpActivity.class);
        register(signUp, name, "secreta1");
        // The server refuses a taken name; the app answers with a dialog titled DrTrivia and keeps
        // the form open.
        Screens.await(() -> "DrTrivia".equals(Screens.dialogTitle()));
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void signsUpWithEmail() {
        String name = "gil" + System.nanoTime();
        RegisterWithEmailActivity withEmail = Screens.next(click(main, R.id.btEmailLogin), RegisterWithEmailActivity.class);
        ((EditText) withEmail.findViewById(R.id.txtEmail)).setText(name + "@correo.es");
        SignUpActivity signUp = Screens.next(click(withEmail, R.id.btValidateEmail), SignUpActivity.class);
        register(signUp, name, "secreta1");
        Screens.await(signUp::isFinishing);
        // The result chain runs back two screens: sign-up to the email screen under code 2, which
        // then closes and passes code 2 on to main.
        Screens.result(withEmail, signUp, 2);
        assertTrue(withEmail.isFinishing());
        Screens.result(main, withEmail, 2);
        User user = Screens.next(main, UserActivity.class).getIntent().getParcelableExtra("user");
        assertEquals(name, user.getUserName());
        // The email typed on the first screen reaches the stored user.
        assertEquals(name + "@correo.es", user.getEmail());
    }

    @Test
    public void takenEmailShowsAnAlert() {
        String email = Screens.registered("hug" + System.nanoTime(), "secreta1").getEmail();
        RegisterWithEmailActivity withEmail = Screens.next(click(main, R.id.btEmailLogin), RegisterWithEmailActivity.class);
        ((EditText) withEmail.findViewById(R.id.txtEmail)).setText(email);
        click(withEmail, R.id.btValidateEmail);
        Screens.await(() -> "DrTrivia".equals(Screens.dialogTitle()));
        assertEquals("El correo electrónico ya existe", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        Screens.server().stop(); // with no server the check fails, and says so
        try {
            ((EditText) withEmail.findViewById(R.id.txtEmail)).setText("nuevo" + System.nanoTime() + "@correo.es");
            click(withEmail, R.id.btValidateEmail);
            Screens.await(() -> "Error".equals(Screens.dialogTitle()));
            assertEquals("Hubo un error al procesar la petición", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        } finally {
            // Runs Screens.server() again, as setUp does, even when an assertion above fails.
            Screens.server();
        }
    }

    /**
     * The type parameter keeps the caller's concrete activity type, so the result goes straight
     * into Screens.next.
     */
    private static <T extends android.app.Activity> T click(T screen, int id) {
        screen.findViewById(id).performClick();
        return screen;
    }

    /** Fills the sign-up form (the second password field gets `repeat`) and presses the menu's register item. */
    private static void register(SignUpActivity signUp, String name, String repeat) {
        ((EditText) signUp.findViewById(R.id.lbUserNameReg)).setText(name);
        ((EditText) signUp.findViewById(R.id.lbUserPassword)).setText("secreta1");
        ((EditText) signUp.findViewById(R.id.lbRepeatPassword)).setText(repeat);
        shadowOf(signUp).clickMenuItem(R.id.action_register);
    }
}
