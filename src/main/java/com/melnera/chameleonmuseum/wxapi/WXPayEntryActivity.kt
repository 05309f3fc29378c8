/*
 * Receives WeChat payment callbacks. `onCreate` and `onNewIntent` hand the incoming intent to the
 * WeChat API held by `WeiXinPay`, which calls back `onReq` or `onResp` here. `onResp` passes pay
 * results to `WeiXinPay.onPayResult` and then finishes. `onCreate` finishes early when no API is
 * available or handling throws.
 */
package com.melnera.chameleonmuseum.wxapi

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dafangya.pay.weixin.WeiXinPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenmetor.mgr.KKCompatActivity
import java.util.Random
import timber.log.Timber

/**
 * 微信支付回调接口
 */
class WXPayEntryActivity : KKCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent background keeps this callback screen invisible while it handles the
        // result.
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        setContentView(LinearLayout(this).also {
            // `nextInt(1000)` yields 0 to 999, so the root id falls between 1000 and 1999.
            it.id = Random().nextInt(1000) + 1000
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val api = WeiXinPay.getInstance(this)?.getWxApi()
        if (api != null) {
            try {
                api.handleIntent(intent, this)
            } catch (ex: Exception) {
                Timber.e(ex)
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later `getIntent()` calls see this delivery rather than
        // the one that started the activity.
        setIntent(intent)
        Timber.d("onNewIntent")
        val api = WeiXinPay.getInstance(this)?.getWxApi()
        if (api != null) {
            try {
                api.handleIntent(intent, this)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    override fun onReq(baseReq: BaseReq) {
        println("test")
    }

    override fun onResp(baseResp: BaseResp) {
        // Only pay responses are passed to `WeiXinPay`; other response types only lead to
        // `finish`.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            try {
                WeiXinPay.getInstance(this)?.onPayResult(baseResp.errCode, baseResp.errStr)
            } catch (e: Exception) {
                finish()
            }
        }
        // Runs for every response, including after the catch above has already finished.
        runOnUiThread {
            finish()
        }
    }

}
