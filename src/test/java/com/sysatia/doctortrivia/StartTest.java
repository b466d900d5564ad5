/*
 * Covers the first screen, automatic sign-in from values kept in SecurePrefManager, and sign-in
 * through the SimpleFacebook class this test uses. storedStart writes key/value pairs, starts
 * MainActivity and runs LoadingActivity until its result reaches MainActivity. facebookAccount
 * registers a user with a fresh Facebook id and waits for the callback. The tests then inspect the
 * activity MainActivity starts next, through Screens.next, and its intent extras.
 */
package com.sysatia.doctortrivia;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnonor.secureprefmanager.SecurePrefManager;
import com.dalnonor.secureprefmanager.SecurePrefManagerInit;
import com.sromku.simple.fb.SimpleFacebook;
import com.sysatia.Screens;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;
import com.sysatia.user.LoginActivity;
import com.sysatia.user.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start, the stored sign-in, and signing in with Facebook. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Picture address given both to accounts registered here and to accounts handed to the
     * Facebook flow.
     */
    private static final String PIC = "http://127.0.0.1:18080/picture/0";

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void startShowsTheFourSignInButtons() {
        MainActivity main = Screens.start();
        // The ids and the expected texts are paired by index.
        int[] ids = {R.id.btFacebookLogin, R.id.btEmailLogin, R.id.btSimpleLogin, R.id.btWithoutEmail};
        String[] texts = {"Entrar con Facebook", "Registrarse con email", "Iniciar sesión", "Registrarse sin email"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(texts[i], ((TextView) main.findViewById(ids[i])).getText().toString());
        // With nothing stored, MainActivity starts no other screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void storedNameAndPasswordOpenHomeWhoseResultClosesMain() {
        // The account is registered first, so the stored name and password are valid.
        String name = Screens.registered("cai" + System.nanoTime(), "secreta1").getUserName();
        MainActivity main = storedStart("is_auto_login", true, "user_name", name, "user_password", "secreta1");
        UserActivity home = Screens.next(main, UserActivity.class);
        assertEquals(name, ((TextView) home.findViewById(R.id.lbUserName)).getText().toString());
        home.finish();
        // Finishing home and handing its result to main must close main as well.
        Screens.result(main, home, 200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aStoredPasswordChangedSinceGoesBackToTheSignInButtons() {
        String name = Screens.registered("cam" + System.nanoTime(), "secreta1").getUserName();
        MainActivity main = Screens.start();
        // Signs in through the real login screen, so the app stores the sign-in itself rather than
        // through storedStart.
        main.findViewById(R.id.btSimpleLogin).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.txtUserPassword)).setText("secreta1");
        login.findViewById(R.id.btSingIn).performClick();
        // The test waits for the login screen to finish before its result is handed to main.
        Screens.await(login::isFinishing);
        Screens.result(main, login, 1);
        UserActivity home = Screens.next(main, UserActivity.class);
        home.findViewById(R.id.btChangePassword).performClick();
        ChangePasswordActivity change = Screens.next(home, ChangePasswordActivity.class);
        SettingsTest.send(change, "secreta1", "nueva12", "nueva12");
        // Waits for the reply dialog so the password has changed on the server before the restart.
        Screens.await(() -> "Mensaje".equals(Screens.dialogTitle()));

        // No pairs are written here, so the restart uses only what the sign-in above stored, and
        // its password is now out of date.
        MainActivity again = storedStart();
        // MainActivity stays open, starts nothing and shows the sign-in buttons again.
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertEquals("Iniciar sesión", ((TextView) again.findViewById(R.id.btSimpleLogin)).getText().toString());
    }

    @Test
    public void storedFacebookIdOpensHome() {
        String id = facebookAccount();
        // Both auto-login flags are set together with the id, so LoadingActivity takes the
        // Facebook route.
        MainActivity main = storedStart("is_auto_login", true, "is_auto_login_by_facebook", true, "facebook_id", id);
        assertEquals(id, ((User) Screens.next(main, UserActivity.class).getIntent().getParcelableExtra("user")).getFacebookID());
    }

    @Test
    public void facebookSignInWithAKnownIdLogsIn() {
        String id = facebookAccount();
        // Hands the Facebook flow an account whose id was registered just above.
        SimpleFacebook.giveAccount(id, "Pepe", "", PIC, "token");
        MainActivity main = Screens.start();
        main.findViewById(R.id.btFacebookLogin).performClick();
        UserActivity home = Screens.next(main, UserActivity.class);
        assertEquals(id, ((User) home.getIntent().getParcelableExtra("user")).getFacebookID());
        // The static User.me must also hold the signed-in Facebook user.
        assertEquals(id, User.me.getFacebookID());
        // The default is true, so a missing extra fails the check as well as a wrong one.
        assertFalse(home.getIntent().getBooleanExtra("first_time", true));
    }

    @Test
    public void facebookSignInWithANewIdRegisters() {
        String name = "Lola" + System.nanoTime();
        // The id has never been registered, so signing in must create a new user.
        SimpleFacebook.giveAccount("fb" + name, name, name + "@correo.es", PIC, "token");
        MainActivity main = Screens.start();
        main.findViewById(R.id.btFacebookLogin).performClick();
        UserActivity home = Screens.next(main, UserActivity.class);
        User user = home.getIntent().getParcelableExtra("user");
        assertEquals("fb" + name, user.getFacebookID());
        assertEquals(name, user.getUserName());
        // The default is false here, so the extra must be present and set to true.
        assertTrue(home.getIntent().getBooleanExtra("first_time", false));
    }

    /** Stores the sign-in as a past session left it, starts the app and waits for LoadingActivity's result. */
    private static MainActivity storedStart(Object... keyValues) {
        Context app = RuntimeEnvironment.getApplication();
        // Encryption is set up before any value is written, the same way GameTest sets it up.
        new SecurePrefManagerInit.Initializer(app).useEncryption(true).initialize();
        // Arguments are read in pairs: each even index is a key cast to String, the next is its
        // value. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            SecurePrefManager.with(app).set((String) keyValues[i]).value(keyValues[i + 1]).go();
        MainActivity main = Screens.start();
        LoadingActivity loading = Screens.next(main, LoadingActivity.class);
        // Four seconds of simulated time let the delayed work posted on the main looper run. The
        // await then covers replies delivered from another thread.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Screens.await(loading::isFinishing);
        Screens.result(main, loading, 1350);
        return main;
    }

    /** A Facebook account registered as the Facebook sign-up leaves it; returns its id. */
    private static String facebookAccount() {
        // Ids built from nanoTime keep each call's account new.
        String id = "fb" + System.nanoTime();
        User[] done = new User[1];
        User.register(RuntimeEnvironment.getApplication(), new User(id, "", "f" + id, "", PIC, "España"), new OnUserRegistered() {
            @Override public void onSuccess(User user) { done[0] = user; }
            // A failed registration fails the test at once instead of leaving the await below to
            // wait.
            @Override public void onFailed(String error) { fail(error); }
        });
        Screens.await(() -> done[0] != null);
        return id;
    }
}
