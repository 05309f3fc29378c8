// Stand-in for com.yuyh.library.imgsel.ISNav (ImageSelector library): holds the app's ImageLoader and opens the
// picker screen (ui.ISListActivity) for a result; the picked paths come back in the result extra "result".
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {

    private static final ISNav INSTANCE = new ISNav();

    private ImageLoader imageLoader;

    private ISNav() {
    }

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader loader) {
        imageLoader = loader;
    }

    /** Draws a thumbnail through the loader given to init (nothing is drawn before init). */
    public void displayImage(Context context, String path, ImageView imageView) {
        if (imageLoader != null) {
            imageLoader.displayImage(context, path, imageView);
        }
    }

    /**
     * Opens the picker for a result. source is an Activity or a Fragment (AndroidX or framework); the result
     * arrives in its onActivityResult under requestCode.
     */
    @SuppressWarnings("deprecation")
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        if (source instanceof Activity) {
            Activity activity = (Activity) source;
            activity.startActivityForResult(ISListActivity.createIntent(activity, config), requestCode);
        } else if (source instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) source;
            Intent intent = ISListActivity.createIntent(fragment.requireContext(), config);
            fragment.startActivityForResult(intent, requestCode);
        } else if (source instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) source;
            fragment.startActivityForResult(ISListActivity.createIntent(fragment.getActivity(), config), requestCode);
        } else {
            throw new IllegalArgumentException("toListActivity needs an Activity or a Fragment, got " + source);
        }
    }
}
