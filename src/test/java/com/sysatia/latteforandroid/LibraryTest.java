/*
 * Robolectric tests for the data library behind the screens: lives read and bought through User
 * and Life callbacks, one-shot first-run flags and package versions in SystemUtils, date rules in
 * DateUtils and level thresholds in UserUtils. Only the lives test needs Screens.server and a
 * signed-in user. The date test changes the JVM default time zone and restores it in finally, so a
 * failed assertion cannot leak that zone into later tests.
 */
package com.sysatia.latteforandroid;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.dalnonor.secureprefmanager.SecurePrefManagerInit;
import com.sysatia.Screens;
import com.sysatia.latteforandroid.datalatte.Life;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnAvailableLivesListener;
import com.sysatia.latteforandroid.interfaces.OnPurchaseLivesListener;
import com.sysatia.latteforandroid.utils.DateUtils;
import com.sysatia.latteforandroid.utils.UserUtils;
import com.sysatia.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The library calls no screen makes, and the date and level rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The one-element array lets the listener hand back the count; it starts at -1 so that an
     * answer of 0 still ends the Screens.await wait.
     */
    private int lives() {
        int[] n = {-1};
        User.getMyAvailableLives(context, new OnAvailableLivesListener() {
            @Override public void onAvailableLives(int lives) { n[0] = lives; }
            @Override public void onFailed(String reason) { fail(reason); }
        });
        Screens.await(() -> n[0] >= 0);
        return n[0];
    }

    @Test
    public void livesAreReadAndBoughtFromTheServer() {
        Screens.server();
        Screens.signedIn("luz" + System.nanoTime(), "secreta1");
        assertEquals(3, lives());
        int[] total = {0};
        Life.purchaseLives(context, 4, new OnPurchaseLivesListener() {
            @Override public void onPurchase(int lives) { total[0] = lives; }
            @Override public void onFailed(String reason) { fail(reason); }
        });
        Screens.await(() -> total[0] != 0);
        // onPurchase gets the new total, not the amount bought: 3 + 4 = 7, and a fresh read from
        // the server agrees.
        assertEquals(7, total[0]);
        assertEquals(7, lives());
    }

    @Test
    public void firstTimeFlagsAnswerOnceEachAndVersionsComeFromThePackage() {
        new SecurePrefManagerInit.Initializer(context).useEncryption(true).initialize();
        // The call itself records the first time, so it answers true once and false after; each
        // challenge flag still starts true after isFirstTime, so each keeps its own record.
        assertTrue(SystemUtils.isFirstTime(context));
        assertFalse(SystemUtils.isFirstTime(context));
        for (Predicate<Context> flag : Arrays.<Predicate<Context>>asList(SystemUtils::isSolitaireChallengeFirstTime,
                SystemUtils::isSearchUserChallengeFirstTime, SystemUtils::isFacebookChallengeFirstTime, SystemUtils::isRandomChallengeFirstTime)) {
            assertTrue(flag.test(context));
            assertFalse(flag.test(context));
        }

        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionCode = 7;
        info.versionName = "1.7";
        assertEquals(7, SystemUtils.getVersionCodeApp(context));
        assertEquals("1.7", SystemUtils.getVersionNameApp(context));
        // A package that is not installed makes both lookups fall back, to 0 and an empty string,
        // rather than throw.
        Context unknown = new ContextWrapper(context) {
            @Override public String getPackageName() { return "no.such.app"; }
        };
        assertEquals(0, SystemUtils.getVersionCodeApp(unknown));
        assertEquals("", SystemUtils.getVersionNameApp(unknown));
    }

    @Test
    public void datesParseInTheDeviceZoneAndCountElapsedHours() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            long t = 1490439600000L; // 2017-03-25 12:00 in Madrid; summer time starts that night
            assertEquals(t, DateUtils.parseToLong("2017-03-25 12:00:00"));
            assertEquals(0, DateUtils.parseToLong("25/03/2017 12:00"));
            assertEquals(0, DateUtils.parseToLong(""));
            // Though the clocks go forward that night, the result is exactly t + 86,400,000, so
            // the 24 hours are added in milliseconds, not calendar days.
            assertEquals(t + 24 * HOUR, DateUtils.getRemainingTime(t));
            assertEquals(t + 8 * HOUR, DateUtils.getRemainingTimeForNextLife(t));
        } finally {
            TimeZone.setDefault(zone);
        }
        long now = System.currentTimeMillis();
        // The cut-off lies between 23 and 25 hours ago; a start of 0 counts as not timed out,
        // though it is far in the past.
        assertTrue(DateUtils.isTimeOut(now - 25 * HOUR));
        assertFalse(DateUtils.isTimeOut(now - 23 * HOUR));
        assertFalse(DateUtils.isTimeOut(0));
    }

    @Test
    public void levelThresholdsRiseFromTheFirstToTheLastLevel() {
        IntUnaryOperator[] next = {UserUtils::getNextLevelXP, UserUtils::getNextLevelPoints, UserUtils::getNextLevelVictories};
        int[][] ends = {{50, 3500}, {10, 3000}, {1, 500}};
        for (int k = 0; k < next.length; k++) {
            assertEquals(ends[k][0], next[k].applyAsInt(0));
            assertEquals(ends[k][1], next[k].applyAsInt(9));
            for (int level = 1; level <= 9; level++) assertTrue(next[k].applyAsInt(level) > next[k].applyAsInt(level - 1));
            // Only levels 0 to 9 are valid. fail throws an AssertionError, which this catch does
            // not take, so a call that returns fails the test.
            for (int beyond : new int[]{-1, 10}) {
                try {
                    next[k].applyAsInt(beyond);
                    fail("level " + beyond);
                } catch (IndexOutOfBoundsException expected) {
                }
            }
        }
    }
}
