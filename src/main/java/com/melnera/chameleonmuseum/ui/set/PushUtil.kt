/*
 * Registers the logged-in phone number as the JPush alias and retries on failure. setAlias calls
 * JPush only when a "login_phone" preference exists. aliasListener sets the "push_alias" flag on
 * success. On failure it posts a message that the handler handles three seconds later by setting
 * the alias again with the stored phone and the same listener. Retries stop only once a call
 * succeeds or the flag is already set.
 */
package com.melnera.chameleonmuseum.ui.set

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.android.lib2.AppConfig
import com.zenmetor.ui.helper.PrefHelper

class PushUtil {

    companion object{

        /**
         * 设置别名失败后用于重试的 handler
         */
        private val handler: Handler =
            @SuppressLint("HandlerLeak")
            object : Handler(){
                // Handler() binds to the Looper of the thread where the companion is first
                // initialized, and that thread must have one.
                override fun handleMessage(msg: Message) {
                    val application = AppConfig.getApplication()
                    // The retry uses the stored phone, or "" if none, not the alias originally
                    // passed to setAlias.
                    JPushInterface.setAlias(application, getLoginPhone()?:"", aliasListener)
                }
            }

        /**
         * 设置别名的回调
         */
        private val aliasListener: TagAliasCallback =
            TagAliasCallback { code, _, _ ->
                val hasSetAlias = PrefHelper.getBoolean("push_alias")
                // Once the flag is true, later callbacks count as success even with a non-zero
                // code, so no new retries are scheduled.
                if (code == 0 || hasSetAlias) {  // 设置成功
                    PrefHelper.putBoolean("push_alias", true)
                } else {
                    // Otherwise a retry runs every 3 seconds until a call succeeds.
                    // 三秒后再试一次
                    handler.sendEmptyMessageDelayed(1, 3000)
                }
            }

        /**
         * 设置别名
         */
        fun setAlias(alias: String){
            // Only the presence of a login phone is checked. The alias argument itself can be any
            // string.
            if (getLoginPhone() != null) {
                JPushInterface.setAlias(AppConfig.getApplication(), alias, aliasListener)
            }
        }

        /**
         * 获取登陆的手机号
         */
        fun getLoginPhone() = PrefHelper.getString("login_phone")

    }

}
