/*
 * Holds app-wide helpers in a companion object: a debug-only logger that reports one frame of the
 * calling stack, a per-view double-click check that keeps its last-click time in the view's tag,
 * and a dialer launcher that opens the dial screen from the activity on top of KKActivityStack.
 */
package com.melnera.chameleonmuseum.ui.base

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.melnera.chameleonmuseum.R
import com.zenmetor.mgr.KKActivityStack

/**
 * 附加工具类
 */
class AddUtil {
    companion object{

        fun logCallSite(){
            if(Common.isDebug()){
                // Reads one fixed stack frame, so which method it names depends on call depth;
                // wrapping this call in another helper shifts the result by one frame.
                val callSite: String = Thread.currentThread().stackTrace[3].className
                val methodName: String = Thread.currentThread().stackTrace[3].methodName
                val line = Thread.currentThread().stackTrace[3].lineNumber
                Log.e("AddUtil", "$methodName :--->$line\n$callSite")
            }
        }

        fun isDoubleClick(view: View): Boolean {
            var lastClick: Long = 0
            val last = view.getTag(R.id.double_click)
            if (last is Long) {
                lastClick = last
            }
            val now = System.currentTimeMillis()
            // Every call overwrites the tag, so each check compares against the previous call
            // whatever its result. Taps at 1000 and 1500 ms return true on the second tap. A third
            // tap at 2400 is compared with 1500 and returns false. The first call finds no Long
            // tag and returns false.
            view.setTag(R.id.double_click, now)
            return lastClick > 0 && now - lastClick < 800
        }


        /**
         * 拨打电话（跳转到拨号界面）
         */
        fun dialPhone(phoneNum: String) {
            if (TextUtils.isEmpty(phoneNum)) return
            val intent = Intent(Intent.ACTION_DIAL)//不直接拨打电话
            val data = Uri.parse("tel:$phoneNum")
            intent.data = data
            KKActivityStack.getInstance().currentActivity().startActivity(intent)
        }


    }
}
