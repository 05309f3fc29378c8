package com.zenmetor.mgr.cc;

import android.content.Context;
import android.os.Bundle;

/**
 * @function: CCReactManager for to find CCObject & invoke it's method
 */

public class CCReactManager {

    /** find target component observer and invoke method for set params
     *
     * @param context  current context  to know param-method where come from
     * @param bundle  target component method param and the useful information, cc receive request from the params
     * @param kkObject  KK component Object and the method of observer
     * @param <T> return value
     * @return  the value returned by the target, or null
     * @throws IllegalAccessException  if the bundle was not built with CCBundle or the target does not implement CCReactCall
     */
    public static <T> T invoke(Context context, Bundle bundle, Object kkObject) throws IllegalAccessException {
        // The target runs only if it implements CCReactCall and the action is not null, empty or
        // whitespace.
        if (kkObject instanceof CCReactCall && isNotBlank(getAction(bundle))) {
            CCReactCall<T> reactCall = (CCReactCall<T>) kkObject;

            // The caller's class name is written before onCall, so the target sees it as
            // "action_source".
            if (context != null) {
                bundle.putString("action_source", context.getClass().getName());
            }

            return reactCall.onCall(getAction(bundle), bundle);
        }
        // A null bundle or one without an action always throws, whatever the target is.
        if (getAction(bundle) == null) {
            throw new IllegalAccessException("cc args need to build with CCBundle !");
        }
        // A blank, non-null action with a null target, or with a CCReactCall target, falls through
        // and returns null.
        if (kkObject != null && !(kkObject instanceof CCReactCall)) {
            throw new IllegalAccessException( "target object must be implements ccReactCall!");
        }
        return null;
    }

    /**
     * same to the invoke, but exceptions are only printed
     */
    public static void invokeSafely(Context context, Bundle bundle, Object kkObject) {
        // The result of the call is discarded.
        try {
            invoke(context, bundle, kkObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAction(Bundle bundle) {
        return bundle == null ? null : bundle .getString( "ccBundle_action");
    }

    public static boolean isNotBlank(String str) {
        return str != null && !"".equals(str.trim());
    }
}
