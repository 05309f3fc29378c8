/*
 * Renders one order row in a list: dataBind stores the bound OrderListItemBean in mBean, then uses
 * its state to pick which of three control panels to show. It fills the price, teacher, venue and
 * order text, loads the order QR code, teacher avatar and venue cover through GlideUtil, and wires
 * the click handlers. The pay handler reads mBean when tapped, not when bound, so it always acts
 * on the latest bound item. getBean returns null until dataBind has run once.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.base.AddUtil
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.item.model.OrderListItemBean
import com.melnera.chameleonmuseum.ui.order.PayActivity
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.helper.CheckUtil

class OrderListItemView(ctx: Context) : KKView(ctx) {

    override fun getLayoutId(): Int {
        return R.layout.item_view_order_list
    }

    var mBean: OrderListItemBean? = null

    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(data: KKBean?) {
        // The cast needs data to be a non-null OrderListItemBean. A null or any other bean type
        // throws here, before any view is touched.
        mBean = data as OrderListItemBean

        // A null state becomes -1, which matches none of 0, 1 or 2, so all three panels below are
        // hidden. For example, state 1 shows only llPayedCtl and fills in the sign-in texts below.
        val renderType: Int = mBean?.state ?: -1

        findViewById<LinearLayout>(R.id.llNeedPay)?.visibility = if (renderType == 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.llPayedCtl)?.visibility = if (renderType == 1) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.llFinishedCtl)?.visibility = if (renderType == 2) View.VISIBLE else View.GONE

        // The status, operate and description texts are set only for state 1. Here checkStatus 1
        // picks the sign-out wording and any other value picks the sign-in wording.
        if (renderType == 1) {
            val signStatus = if (mBean?.checkStatus == 1) "待签出" else "待签到"
            findViewById<TextView>(R.id.tvOperate)?.text = if (mBean?.checkStatus == 1) "结束课程" else "签到"
            val signTips = if (mBean?.checkStatus == 1) "核销码(请妥善保存)" else "开课前老师扫描二维码"
            findViewById<TextView>(R.id.tvStatus)?.text = signStatus
            findViewById<TextView>(R.id.tvDesc)?.text = signTips
        }

        findViewById<TextView>(R.id.tvKeywords)?.text = Html
            .fromHtml("<font color='#ff6e00'><big>Y" + mBean?.payAmt + "</big> </font>")

        findViewById<TextView>(R.id.tvConnect)?.text = mBean?.teacherName

        findViewById<TextView>(R.id.tvVenueAddress)?.text = "活动地点：" + mBean?.address
        findViewById<TextView>(R.id.tvVenueTime)?.text = "活动时间：" + mBean?.classTime

        // The order number and time are hidden only for state 0. Every other state shows them,
        // including the -1 used for a missing state.
        val orderInfoVisible = if (renderType == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvOrderNo)?.text = "订单编号：" + mBean?.orderNo
        findViewById<TextView>(R.id.tvOrderTime)?.text = "订单时间：" + mBean?.orderTime
        findViewById<TextView>(R.id.tvOrderNo)?.visibility = orderInfoVisible
        findViewById<TextView>(R.id.tvOrderTime)?.visibility = orderInfoVisible

        // The QR image URL is Gist.baseUrl plus a fixed path and the orderNo query. It is
        // requested only when orderNo is non-empty.
        if (CheckUtil.isNotEmpty(mBean?.orderNo)) {
            GlideUtil.loadImg(
                context,
                Gist.baseUrl + "user/course/order/qrcode?orderNo=" + mBean?.orderNo,
                findViewById(R.id.ivQZ)
            )
        }

        if (CheckUtil.isNotEmpty(mBean?.teacherPortrait)) {
            GlideUtil.loadAvatar(
                context,
                mBean?.teacherPortrait ?: throw NullPointerException(),
                findViewById(R.id.ivTeacherPhoto)
            )
        }

        if (CheckUtil.isNotEmpty(mBean?.venueCover)) {
            GlideUtil.loadImg(
                context,
                mBean?.venueCover ?: throw NullPointerException(),
                findViewById(R.id.ivMuseumPhoto)
            )
        }


        // AddUtil.isDoubleClick drops repeated taps on the same view. Each extra is built with ""
        // + value, so a null field is passed to PayActivity as the text "null".
        findViewById<TextView>(R.id.tvNeedPay)?.setOnClickListener { v ->
            if (AddUtil.isDoubleClick(v)) return@setOnClickListener
            if (null != mBean) {
                val args = Bundle()
                args.putString("price", "" + mBean?.price)
                args.putString("orderNo", "" + mBean?.orderNo)
                args.putString("classId", "" + mBean?.classId)
                UI.startActivity(context, PayActivity::class.java, args)
            }
        }

        // 评论订单
        findViewById<TextView>(R.id.tvComment)?.setOnClickListener {
            UI.toast(ResUtil.getString(R.string.waiting_for_development))
        }

        // 报告订单
        findViewById<TextView>(R.id.tvReport)?.setOnClickListener {
            UI.toast(ResUtil.getString(R.string.waiting_for_development))
        }

        // A tap hides the operate bar of this order only; each bind shows it again.
        findViewById<FrameLayout>(R.id.ftOperateCtr)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOperate)?.setOnClickListener { findViewById<FrameLayout>(R.id.ftOperateCtr).visibility = View.GONE }
    }
}
