/*
 * Gathers process-wide settings in a companion object. These are the build's debug flag and the
 * Timber setup keyed on it, the login state kept in PrefHelper, and one shared image-picker
 * configuration.
 */
package com.melnera.chameleonmuseum.ui.base

import android.graphics.Color
import com.melnera.chameleonmuseum.BuildConfig
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.set.PushUtil
import com.zenmetor.ui.helper.PrefHelper
import com.yuyh.library.imgsel.config.ISListConfig
import timber.log.Timber

interface Common {
    companion object {

        val debug: Boolean = BuildConfig.DEBUG

        fun isDebug(): Boolean {
            return debug
        }


        fun plantDebugLog() {
            // The debug tree is planted only in debug builds, so this setup sends nothing through
            // Timber in release builds.
            if (debug) Timber.plant(Timber.DebugTree())
        }


        fun isLoggedIn(): Boolean {
            return PrefHelper.getBoolean("login_state")
        }

        /**
         * Resets every login key that isLoggedIn and other readers depend on. It removes the token
         * and cached user info, sets the state and push-alias flags to false and the phone to
         * empty, and clears the push alias through PushUtil.
         */
        fun clearLoginState() {
            PrefHelper.remove("login_token")
            PrefHelper.put("login_state", false)
            PrefHelper.put("login_phone", "")
            PrefHelper.put("push_alias", false)
            PushUtil.setAlias("")
            PrefHelper.remove("user_logged_info")
        }

        /**
         * Built once when the companion is initialised, so the ResUtil colours are read from the
         * application at that moment. Every getPickerConfig caller shares this one instance,
         * configured for single selection, cropping on and no camera entry.
         */
        private val pickerConfig = ISListConfig.Builder()
            // 是否多选
            .multiSelect(false)
            .rememberSelected(false)
            // “确定”按钮背景色
            .btnBgColor(Color.GRAY)
            // “确定”按钮文字颜色
            .btnTextColor(ResUtil.getColor(R.color.white))
            // 使用沉浸式状态栏
            .statusBarColor(ResUtil.getColor(R.color.white))
            // 返回图标ResId
            .backResId(R.drawable.module_btn_back)
            .title("图片")
            .titleColor(ResUtil.getColor(R.color.black))
            .titleBgColor(ResUtil.getColor(R.color.white))
            .cropSize(1, 1, 200, 200)
            .needCrop(true)
            // 第一个是否显示相机
            .needCamera(false)
            // 最大选择图片数量
            .maxNum(9)
            .build()

        fun getPickerConfig(): ISListConfig {
            return pickerConfig
        }
    }
}
