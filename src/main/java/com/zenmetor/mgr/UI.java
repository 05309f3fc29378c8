package com.zenmetor.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.lib2.AppConfig;

/**
 * Starts activities and shows toasts from anywhere, without a Context at the call.
 */
public class UI {

    public static void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * Started from the top activity of KKActivityStack; with none, from the application.
     */
    public static void startActivity(Class<?> cls, Bundle bundle) {
        Context context = KKActivityStack.getInstance().currentActivity();
        if (context == null) {
            context = AppConfig.getApplication();
        }
        startActivity(context, cls, bundle);
    }

    /**
     * The bundle becomes the intent's extras. A context that is not an Activity starts the
     * activity in a new task.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A short toast; a null message (callers pass server messages) shows as empty text.
     */
    public static void toast(String msg) {
        Toast.makeText(AppConfig.getApplication(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }
}
