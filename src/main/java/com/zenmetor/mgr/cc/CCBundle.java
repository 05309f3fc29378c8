/*
 * Builds an Android Bundle of call arguments through chained put calls, starting from create,
 * which stores the action under the ccBundle_action key that CCReactManager reads. A Parcelable or
 * Serializable value is first written alone into a throwaway Bundle, which is then parcelled to
 * measure it. The value is added only when that parcel is under 500000 bytes, and is otherwise
 * dropped without notice. build measures the whole bundle the same way, empties it when it is over
 * the limit, and returns the same Bundle object held in the field.
 */
package com.zenmetor.mgr.cc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @function ：CC consumer param is built by this class
 */

public class CCBundle {

    //param is stored in this
    public final Bundle bundle = new Bundle();

    /**
     *  Start create new parameter entity for CCReactManager to find and invoke the component
     * @param action the action the target component reacts to
     * @return CCBundle instance
     */
    public static CCBundle create(String action) {
        CCBundle bundle = new CCBundle();
        // CCReactManager.getAction looks up this key, and invoke throws IllegalAccessException
        // when a bundle lacks it.
        bundle .putString( "ccBundle_action", action);
        return bundle;
    }

    public CCBundle putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public CCBundle putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public CCBundle putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public CCBundle putParcelable(String key, Parcelable value) {
        Bundle copyBundle = new Bundle();
        copyBundle.putParcelable(key,value);
        // A value of exactly 500000 bytes fails this strict less-than test, while build clears
        // only above 500000.
        if(isWithinSizeLimit(copyBundle)){
            bundle.putParcelable(key,value);
        }
        clearBundle(copyBundle);
        return this;
    }

    public CCBundle putSerializable(String key, Serializable value) {
        Bundle copyBundle = new Bundle();
        copyBundle.putSerializable(key,value);
        if(isWithinSizeLimit(copyBundle)){
            bundle.putSerializable(key,value);
        }
        clearBundle(copyBundle);
        return this;
    }

    public final Bundle getBundle() {
        return bundle;
    }

    /**
     * finish build return
     * @return Bundle
     */
    public Bundle build() {
        final int maxBundleSize = 500000;
        final Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        if (parcel.dataSize() > maxBundleSize) {
            bundle.clear();
        }
        parcel.recycle();
        return this.getBundle();
    }

    public static boolean isWithinSizeLimit(final Bundle bundle) {
        final int maxBundleSize = 500000;
        final Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        final int size = parcel.dataSize();
        parcel.recycle();
        return size < maxBundleSize;
    }
    public final void clearBundle(Bundle bundle){
        bundle.clear();
    }
}
