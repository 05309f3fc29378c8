/*
 * Wraps Glide image loading for an ImageView through static helpers bound to the caller's Context.
 * Some let Glide write into the view directly. Others request a Bitmap, receive it in a
 * SimpleTarget and set it on the view themselves. The helpers differ in cache options,
 * placeholders, and whether the view is resized to the image's aspect ratio.
 */
package com.melnera.chameleonmuseum.provider.net

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.zenmetor.ui.base.DensityUtils
import java.io.File

class GlideUtil {

    companion object {
        //普通加载
        fun loadImage(ctx: Context, url: String, img: ImageView) {
            Glide.with(ctx).asBitmap().load(url).into(img)
        }

        fun loadImg(ctx: Context, url: String, img: ImageView) {
            // The view is not Glide's target here; SimpleTarget's default constructor asks for the
            // original bitmap size, and the callback sets it on the view only when decoding
            // succeeds.
            Glide.with(ctx).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    img.setImageBitmap(resource)
                }
            })
        }

        fun loadAvatar(ctx: Context, url: String, img: ImageView) {
            Glide.with(ctx)
                .asBitmap()
                .load(url)
                .placeholder(ResUtil.getDrawable(R.mipmap.icon_bg_avatar))
                .error(ResUtil.getDrawable(R.mipmap.icon_bg_avatar))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        img.setImageBitmap(resource)
                    }
                })
        }

        //一般加载
        @SuppressLint("CheckResult")
        fun loadDrawable(ctx: Context, url: String, img: ImageView) {
            val requestOp = RequestOptions()
            // RequestOptions setters change this object in place, which is why the unused return
            // values are fine and CheckResult is suppressed; memory cache is bypassed on each
            // load, while disk caching keeps both source and transformed data.
            requestOp.skipMemoryCache(true)
            requestOp.diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(ctx)
                    .load(url)
                    .apply(requestOp)
                    .into(img)
        }
        //按比例加载图片
        fun loadImageWithRealSize(ctx: Context, url: String, img: ImageView) {
            Glide.with(ctx)
                .asBitmap()
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val imgWidth = resource.width
                        val imgHeight = resource.height
                        // Scales height to full screen width keeping the aspect ratio, in integer
                        // math: screen width 1080 and an 800x600 image give 1080 * 600 / 800 =
                        // 810.
                        val height =
                            DensityUtils.getScreenWidth(ctx) * imgHeight / imgWidth
                        // The existing layoutParams object is changed in place, then
                        // setImageBitmap follows.
                        val params = img.layoutParams
                        params.height = height
                        params.width = DensityUtils.getScreenWidth(ctx)
                        img.setImageBitmap(resource)
                    }
                })
        }

        fun loadFile(ctx: Context, url: String, img: ImageView) {
            // Treats the string as a local file path, not a URL.
            Glide.with(ctx)
                    .load(File(url))
                    .into(img)
        }

    }

}
