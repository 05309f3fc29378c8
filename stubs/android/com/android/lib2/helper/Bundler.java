// Stand-in for the lib2 library's Bundler: a chainable builder of an android.os.Bundle.
package com.android.lib2.helper;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public final class Bundler {

    private final Bundle bundle = new Bundle();

    private Bundler() {
    }

    public static Bundler create() {
        return new Bundler();
    }

    public Bundler putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Bundler putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /**
     * Stores the value by its runtime type, so that the matching getter reads it back: an Integer as
     * an int, a String as a string, then Parcelable, then Serializable; null is stored as a null string.
     */
    public Bundler put(String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Cannot put a " + value.getClass().getName() + " into a Bundle: " + key);
        }
        return this;
    }

    public Bundler putList(String key, ArrayList<? extends Parcelable> list) {
        bundle.putParcelableArrayList(key, list);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
