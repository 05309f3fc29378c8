// Stand-in for the lib2 library's AppConfig: a static holder for the Application, which also registers
// the activity callbacks it is given (the app's activity stack).
package com.android.lib2;

import android.app.Application;

public final class AppConfig {

    private static Application application;

    private AppConfig() {
    }

    /**
     * Stores the application and registers the callbacks for its activities' lifecycle.
     */
    public static void init(Application app, Application.ActivityLifecycleCallbacks callbacks) {
        application = app;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * The application given to init; null before init has run.
     */
    public static Application getApplication() {
        return application;
    }
}
