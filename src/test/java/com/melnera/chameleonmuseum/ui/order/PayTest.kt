/*
 * Pays an unpaid order from PayActivity and checks the backend's order status after each attempt.
 * A failed Alipay result and a missing WeChat both leave the order unpaid. Only a preset Alipay
 * success with a trade number marks the order paid and stores that trade number.
 */
package com.melnera.chameleonmuseum.ui.order

import android.content.Intent
import com.dafangya.pay.alipay.Alipay
import com.melnera.chameleonmuseum.Backend
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.idleUntil
import com.melnera.chameleonmuseum.placeOrder
import com.melnera.chameleonmuseum.lastToast
import com.melnera.chameleonmuseum.seededLogin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val mobile = "13800138000"

    /**
     * Reads the status of the first order with this number, 0 while unpaid and 1 once paid.
     */
    private fun status(orderNo: String) = Backend.server.orders(mobile).first { it.getString("orderNo") == orderNo }.getIntValue("status")

    /**
     * Clears earlier toasts so the wait below only sees this attempt's toast, then picks the
     * payment row and taps pay.
     */
    private fun payWith(act: PayActivity, row: Int, toast: String) {
        ShadowToast.reset()
        act.findViewById<android.view.View>(row).performClick()
        act.findViewById<android.view.View>(R.id.tvPay).performClick()
        idleUntil("toast $toast") { lastToast() != null }
        assertEquals(toast, lastToast())
    }

    @Test
    fun paymentStaysUnpaidUntilAlipayReportsSuccess() {
        seededLogin(mobile)
        val orderNo = placeOrder("1004", false)
        val intent = Intent(RuntimeEnvironment.getApplication(), PayActivity::class.java)
            .putExtra("classId", "1004").putExtra("orderNo", orderNo).putExtra("price", "159.0")
        val act = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        // No result has been preset, so the Alipay attempt fails and the order stays at 0.
        payWith(act, R.id.llAliCtl, "支付失败:订单支付失败")
        assertEquals(0, status(orderNo))
        payWith(act, R.id.llWXCtl, "未安装微信或微信版本过低1")
        assertEquals(0, status(orderNo))
        // The preset result carries trade number T1, which the app reports to the backend.
        Alipay.setNextPayResultForTests("{\"alipay_trade_app_pay_response\":{\"trade_no\":\"T1\"}}")
        payWith(act, R.id.llAliCtl, "支付成功")
        // The report reaches the backend after the toast, so the status is polled.
        idleUntil("paid at the backend") { status(orderNo) == 1 }
        assertEquals("T1", Backend.server.orders(mobile).first { it.getString("orderNo") == orderNo }.getString("tradeNo"))
    }
}
