/*
 * An image view that creates its tap handling once, in the constructor; the attacher makes itself
 * the view's touch listener, and this class forwards the tap listener to it.
 */
package com.zenmetor.ui.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that reports a tap on it through a PhotoViewAttacher.
 */
public class PhotoView extends AppCompatImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    /**
     * With a null listener, the attacher leaves confirmed taps unhandled.
     */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
}
