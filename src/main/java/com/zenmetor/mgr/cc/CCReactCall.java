package com.zenmetor.mgr.cc;

import android.os.Bundle;

/**
 * 功    能:  the interface of  consumer invoked by CC
 */
public interface CCReactCall<T> {

    /**
     * Receives the action and the same bundle, which still holds the "ccBundle_action" entry.
     */
    T onCall(String action,Bundle bundle);

}
