// Stand-in for the JPush SDK's JPushInterface: no push service is reached; init and setDebugMode do
// nothing, and setAlias records the alias and answers its callback with success (code 0).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public final class JPushInterface {

    private static String alias;

    private JPushInterface() {
    }

    /** Nothing to log to: there is no push service here. */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing to start: there is no push service here. */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, newAlias, Collections.<String>emptySet());
        }
    }
}
