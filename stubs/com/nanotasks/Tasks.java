/*
 * Stand-in for the nanotasks library (com.nanotasks): runs a piece of work on a background thread
 * and delivers its result or error on the main thread.
 */
package com.nanotasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tasks {
    public static <T> void executeInBackground(final Context context, final BackgroundWork<T> work, final Completion<T> completion) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = work.doInBackground();
                main.post(() -> completion.onSuccess(context, result));
            } catch (Exception e) {
                main.post(() -> completion.onError(context, e));
            }
        }).start();
    }
}
