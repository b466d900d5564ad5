package com.sysatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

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
}
