/*
 * Resolves strings, drawables, string arrays and colours from the Application's Resources through
 * AppConfig, so callers need no Context.
 */
package com.melnera.chameleonmuseum.ui.base

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.android.lib2.AppConfig

object ResUtil {


    /**
     * Resources 主要是获取 应用中的String string 值
     */
    fun getString(resourceId: Int): String {
        return getAppResources().getString(resourceId)
    }

    fun getDrawable(resourceId: Int): Drawable {
        return getAppResources().getDrawable(resourceId)
    }

    fun getStringArray(resourceId: Int): Array<String> {
        return getAppResources().getStringArray(resourceId)
    }

    @SuppressLint("unchecked")
    fun getColor(resourceId: Int): Int {
        return getAppResources().getColor(resourceId)
    }

    /**
     * Every getter goes through here, so AppConfig must have its application set before first use.
     */
    fun getAppResources(): Resources {
        val application = AppConfig.getApplication()
        return application.resources
    }

}
