/*
 * Sets up shared libraries once when the process starts. The order is AppConfig with the activity
 * stack, the item-view location, JPush and its alias, a crash handler, debug logging, the HTTP
 * interceptors and the image-selector loader. phone is captured once: it is the saved login phone
 * when logged in and an empty string otherwise. The alias is registered whenever phone is
 * non-null. The alias callback stores a success flag and retries once on failure.
 */
package com.melnera.chameleonmuseum.ui

import android.app.Application
import android.content.Context
import android.widget.ImageView

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback

import com.android.lib2.AppConfig
import com.bumptech.glide.Glide
import com.melnera.chameleonmuseum.provider.interceptor.TimberImpl
import com.melnera.chameleonmuseum.provider.interceptor.TokenInterceptor
import com.melnera.chameleonmuseum.ui.base.Common
import com.qx.com2net.provider.ResetProvider
import com.zenmetor.mgr.KKActivityStack
import com.zenmetor.recyceler.Config
import com.zenmetor.ui.helper.PrefHelper
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.common.ImageLoader

import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

public class CMApplication : Application() {

    /**
     * Kept on the application so the callback created in onCreate stays reachable.
     */
    public var tagAliasCallback: TagAliasCallback? = null

    public override fun onCreate() {
        super.onCreate()

        // Runs first because the alias callback below reads AppConfig.getApplication().
        AppConfig.init(this, KKActivityStack.getInstance())

        Config.setLocation("com.melnera.chameleonmuseum.ui.item.itemview")

        val phone: String? = if (Common.isLoggedIn()) PrefHelper.getString("login_phone") else ""

        tagAliasCallback = object : TagAliasCallback {
            override fun gotResult(responseCode: Int, alias: String?, tags: Set<String>?) {

                val hasSetAlias: Boolean = PrefHelper.getBoolean("push_alias")
                // Code 0, or an earlier stored success, sets push_alias to true and stops, so only
                // a failure with no stored success leads to a retry.
                if (responseCode == 0 || hasSetAlias) {
                    PrefHelper.putBoolean("push_alias", true)
                    return
                }
                // The retry passes a null callback, so its result is not checked and cannot start
                // another retry.
                JPushInterface.setAlias(AppConfig.getApplication(), phone, null)
            }
        }

        // Debug mode is on in every build, because it is not tied to any build flag.
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        if (phone != null) {
            JPushInterface.setAlias(this, phone, tagAliasCallback)
        }

        // Prints the trace, then hands the exception on to the previous default handler, which
        // reports it and ends the process.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            e.printStackTrace()
            previousHandler?.uncaughtException(t, e)
        }

        Common.plantDebugLog()

        // BODY level logs full request and response bodies through TimberImpl.
        val interceptorLogging = HttpLoggingInterceptor(TimberImpl()).apply { setLevel(HttpLoggingInterceptor.Level.BODY) }
        // Interceptors are passed in this order, logging before TokenInterceptor.
        ResetProvider.setInterceptors(listOf(interceptorLogging, TokenInterceptor()))

        ISNav.getInstance().init(object : ImageLoader {
            override fun displayImage(context: Context?, path: String?, imageView: ImageView) {
                // Uses the ImageView's own context, not the context argument, which may be null.
                Glide.with(imageView.getContext()).load(path).into(imageView)
                Timber.d(path)

            }
        })
    }

}
