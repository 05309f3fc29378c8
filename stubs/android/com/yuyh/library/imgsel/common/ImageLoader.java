// Stand-in for com.yuyh.library.imgsel.common.ImageLoader (ImageSelector library): the app-supplied loader that the
// picker uses to draw each image's thumbnail.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
