// Stand-in for ThirtyInch's UiThreadExecutor: an Executor that posts each task to the main looper.
package net.grandcentrix.thirtyinch.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class UiThreadExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
