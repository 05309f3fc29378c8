/*
 * Runs the payment screen for one order: the user picks WeChat Pay or Alipay, and the code asks
 * the server for a payment order, then hands it to the chosen payment SDK. The choice is stored as
 * a tag on tvPay, which the row clicks update and the pay button reads. The server reply is kept
 * in payOrder, and both SDK paths read their fields from it. When payment succeeds, the screen
 * posts a refresh event, then sets result code 20010 and closes after a short delay.
 */
package com.melnera.chameleonmuseum.ui.order

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dafangya.pay.JPay.JPayListener
import com.dafangya.pay.alipay.Alipay
import com.dafangya.pay.alipay.utils.OrderInfoUtil2_0
import com.dafangya.pay.weixin.WeiXinPay
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.AliPayModel
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.PayOrderModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.OrderPst
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.hideWaiting
import com.melnera.chameleonmuseum.ui.base.showWaiting
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.base.NavigateBar
import com.zenmetor.ui.base.Numb
import kotlinx.android.synthetic.main.activity_pay.*
import org.greenrobot.eventbus.EventBus

class PayActivity : KKCompatActivity(), View.OnClickListener {

    /**
     * Read from the launching intent and sent to generatePayOrder as the class argument.
     */
    var classId: String? = null
    private lateinit var mNavigationBar: NavigateBar

    private var wechatArrow: ImageView? = null
    private var alipayArrow:ImageView? = null
    /**
     * Required when the pay button is tapped, because `orderNo!!` throws if the extra was missing.
     */
    var orderNo:String?=null

    lateinit var mPst: OrderPst

    /**
     * Set on every server reply before either SDK path runs, so startWeChat and payWithAlipay read
     * the reply for the current tap.
     */
    var payOrder: BaseModel<PayOrderModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        mNavigationBar = createNavigateBar("支付", true)
        mPst = OrderPst()
        readIntentExtras()
        initViews()
    }

    private fun readIntentExtras() {
        intent?.extras?.getString("price")
        classId = intent?.extras?.getString("classId")
        orderNo = intent?.extras?.getString("orderNo")
    }

    private fun initViews() {
        // The toolbar icon is the way out of this screen without paying, because the hardware back
        // key is consumed. It returns 20010 with resultType 1, which lets the caller tell it apart
        // from a paid exit that has no extras.
        mNavigationBar.setOnIconClickListener(object :NavigateBar.OnIconClickListener{
            override fun onIconClick(view: View) {
                val intent = Intent()
                intent.putExtra("resultType",1)
                setResult(20010, intent)
                finish()
            }

        })
        llWXCtl.setOnClickListener(this)
        llWXCtl.findViewWithTag<TextView>("title").let {
            wechatArrow =  llWXCtl.findViewWithTag<ImageView>("arrow")
            wechatArrow?.visibility = View.VISIBLE
            wechatArrow?.setImageResource(R.drawable.selector_choice)
            it.text = "微信"
        }

        llAliCtl.setOnClickListener(this)
        llAliCtl.findViewWithTag<TextView>("title").let {
            alipayArrow =  llAliCtl.findViewWithTag<ImageView>("arrow")
            alipayArrow?.visibility = View.VISIBLE
            alipayArrow?.setImageResource(R.drawable.selector_choice)
            it.text = "支付宝"
        }
        // 默认选中支付宝
        tvPay.setTag(R.id.tvPay, R.id.llAliCtl)
        tvPay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showWaiting()
                // The tag holds the view id of the selected row. After a tap on llWXCtl the tag is
                // R.id.llWXCtl, so this is true and pay type "2" is sent; any other value,
                // including the default Alipay id, sends "1".
                val isWeChatPay = v.getTag(R.id.tvPay) == R.id.llWXCtl
                mPst.generatePayOrder(orderNo!!, "" + classId, if (isWeChatPay) "2" else "1", object : Callback<BaseModel<PayOrderModel>> {
                    override fun onResult(t: BaseModel<PayOrderModel>) {
                        hideWaiting()
                        payOrder = t
                        // On failure only the server message is shown and the screen stays open,
                        // so the user can tap pay again.
                        if (t.isOK) {
                            if (isWeChatPay) {
                                startWeChat()
                            } else {
                                payWithAlipay()
                            }
                        } else {
                            UI.toast(t.msg)
                        }
                    }
                })
            }

        })
        alipayArrow?.isSelected = true
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Returning true consumes BACK, so the hardware back key never closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun startWeChat() {
        val mWxPayResultListener1 = object : JPayListener {
            override fun onPaySuccess(result: String?) {
                UI.toast("支付成功")
                notifyRefresh()
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        hideWaiting()
                        setResult(20010)
                        finish()
                    }
                }, 1000)
            }

            override fun onPayError(error_code: Int, message: String) {
                UI.toast(message + error_code)
            }

            override fun onPayCancel() {
                UI.toast("支付取消")
            }
        }
        // Each field is read through safe calls, so if the reply has no data the SDK receives
        // nulls.
        WeiXinPay.getInstance(this).startWXPay(payOrder?.data?.appId,payOrder?.data?.partnerId,payOrder?.data?.prepayId,payOrder?.data?.packageValue,payOrder?.data?.nonceStr,payOrder?.data?.timeStamp,payOrder?.data?.sign,mWxPayResultListener1)
    }
    /**
     * 支付宝支付
     */
    private fun payWithAlipay() {
        val privateKey = "YOUR_ALIPAY_RSA_PRIVATE_KEY"
        // rsa2 is true exactly when the key string is non-empty, and the same flag is passed to
        // both the parameter builder and the signer.
        val rsa2 = privateKey.isNotEmpty()
        val amount = Numb.formatNumberString(payOrder?.data?.payAmt)
        val params = OrderInfoUtil2_0.buildOrderParamMap("YOUR_ALIPAY_APP_ID", amount, rsa2,payOrder?.data?.payId,payOrder?.data?.notifyUrl)
        val orderParam = OrderInfoUtil2_0.buildOrderParam(params)
        val sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2)
        // The request string is the encoded parameters joined to the signature with "&".
        val orderInfo = "$orderParam&$sign"

        Alipay.getInstance(this).startAliPay(orderInfo, object : JPayListener {
            override fun onPaySuccess(result: String?) {
                UI.toast("支付成功")
                notifyRefresh()
                // Parses the SDK result string to get the trade number reported back to the
                // server; the `!!` calls throw if payId or trade_no is absent.
                var alipayResult = JSON.parseObject(result, AliPayModel::class.java)
                showWaiting()
                mPst.feedbackPaySuccess(payOrder?.data?.payId!!,alipayResult.alipay_trade_app_pay_response?.trade_no!!,null)
                // Unlike the WeChat path, which waits 1000 ms, this waits 3000 ms after starting
                // the server feedback before it closes the screen with 20010.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        hideWaiting()
                        setResult(20010)
                        finish()
                    }
                },3000)
            }

            override fun onPayError(error_code: Int, message: String?) {
                UI.toast("支付失败:$message")
            }

            override fun onPayCancel() {
                UI.toast("支付取消")
            }
        })
    }

    private fun notifyRefresh() {
        // Posts a plain String, so only subscribers registered for String events on the default
        // bus receive it.
        EventBus.getDefault().post("refresh")
    }



    /**
     * Selecting one row marks its arrow and clears the other, then stores the clicked row's id as
     * the pay button's tag for the next payment.
     */
    override fun onClick(v: View) {
        val isWeChat = v.id == R.id.llWXCtl
        wechatArrow?.isSelected = isWeChat
        alipayArrow?.isSelected = !isWeChat
        tvPay.setTag(R.id.tvPay, v.id)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter when the screen is destroyed.
        mPst.detach()

    }



}
