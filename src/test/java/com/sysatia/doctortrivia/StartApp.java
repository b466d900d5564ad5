/*
 * Runs the launch path once and prints the first screen. MainActivity starts SplashScreenActivity,
 * and the main looper is advanced 1.5 seconds of simulated time. The splash's result is then
 * handed back to MainActivity, and the title and visible texts of the resulting view tree are
 * printed.
 */
package com.sysatia.doctortrivia;

import android.view.View;
import android.widget.TextView;

import com.sysatia.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The start: the launcher opens MainActivity, which shows the splash, then the first screen is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Screens.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashScreenActivity splash = Screens.next(main, SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Screens.result(main, splash, 350);
        System.out.println("== " + main.getTitle());
        print(main.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped with its whole subtree,
     * and only non-empty TextView texts are printed, in brackets.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("[" + ((TextView) view).getText() + "]");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
