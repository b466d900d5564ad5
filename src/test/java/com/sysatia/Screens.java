package com.sysatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.app.Dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.MainActivity;
import com.sysatia.doctortrivia.SplashScreenActivity;
import com.sysatia.latteforandroid.datalatte.Session;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSessionListener;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the game-server stand-in, waiting, and moving between screens as Android does. */
public final class Screens {

    private Screens() {}

    public static GameServer server() {
        return GameServer.start(18080);
    }

    /** Runs the main thread's queue until the condition holds; the app's calls answer on OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen `from` starts next, then starts it as Android would; its request code is kept for result(). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadow.peekNextStartedActivity()) != null);
        shadow.getNextStartedActivity();
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Hands the result of a finished screen back to the one that started it for result, as Android does. */
    public static void result(Activity caller, Activity finished, int requestCode) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's start: MainActivity, its splash, and the first screen. */
    public static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashScreenActivity splash = next(main, SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        result(main, splash, 350);
        return main;
    }

    public static String lastName;

    /** An account registered through the app's own library call, as a sign-up leaves it. */
    public static User registered(String name, String password) {
        lastName = name;
        User[] done = new User[1];
        User.register(RuntimeEnvironment.getApplication(), new User(null, name + "@correo.es", name, password, "", "España"), new OnUserRegistered() {
            @Override public void onSuccess(User user) { done[0] = user; }
            @Override public void onFailed(String error) { fail(error); }
        });
        await(() -> done[0] != null);
        return done[0];
    }

    /** An account registered, then signed in through Session.login, so the session cookie is set; the user as the server gives it. */
    public static User signedIn(String name, String password) {
        registered(name, password);
        return login(name, password);
    }

    /** Signs in an existing account through Session.login; Session.SessionID is global, so this also switches users. */
    public static User login(String name, String password) {
        User[] done = new User[1];
        Session.login(RuntimeEnvironment.getApplication(), new User(name, password), new OnSessionListener() {
            @Override public void onSuccess(User user) { done[0] = user; }
            @Override public void onDenied(String why) { fail(why); }
            @Override public void onError(String error) { fail(error); }
        });
        await(() -> done[0] != null);
        return done[0];
    }

    /** The title of the dialog shown last, or null. */
    public static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? ((MaterialDialog) dialog).getTitleView().getText().toString() : null;
    }
}
