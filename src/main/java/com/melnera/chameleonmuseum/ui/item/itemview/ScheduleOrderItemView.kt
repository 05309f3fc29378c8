/*
 * Renders one schedule order row in a list. dataBind casts the incoming bean and writes its price,
 * venue, time and order fields into labelled text views. It then loads a QR code, the teacher's
 * avatar and the venue cover through GlideUtil, and wires three buttons. The QR image URL is built
 * from Gist.baseUrl plus the order number. A presenter created during each bind is detached when
 * the view leaves the window.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.provider.providerImpl.CourseOrderListPst
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.item.model.ScheduleOrderItemBean
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.helper.CheckUtil

class ScheduleOrderItemView(context: Context) : KKView(context) {
    override fun getLayoutId(): Int = R.layout.item_view_schedule_list

    /**
     * Set by dataBind and returned by getBean; null until the first bind.
     */
    var mBean: ScheduleOrderItemBean? = null
    override fun getBean(): KKBean? = mBean

    private var mOrderListPst: CourseOrderListPst? = null

    override fun dataBind(bean: KKBean?) {
        // The cast throws if bean is null or is another KKBean type, so this view must only be
        // paired with ScheduleOrderItemBean.
        mBean = (bean as ScheduleOrderItemBean)

        findViewById<TextView>(R.id.tvKeywords)?.let {
            // The price is shown in large coloured text after a fixed prefix; a null price prints
            // as the text null, as do the other interpolated fields.
            it.text = Html.fromHtml("<font color='#ff6e00'><big>Y${mBean?.price}</big> </font>")
        }

        findViewById<TextView>(R.id.tvVenueAddress)?.let {
            it.text = "活动地点：${mBean?.classAddress}"
        }

        findViewById<TextView>(R.id.tvVenueTime)?.let {
            it.text = "活动时间：${mBean?.classTime}"
        }

        findViewById<TextView>(R.id.tvOrderNo)?.let {
            it.text = "订单编号：${mBean?.orderNo}"
        }

        findViewById<TextView>(R.id.tvOrderTime)?.let {
            it.text = "订单时间：${mBean?.orderTime}"
        }

        // These are restored on every bind because the tvOperate click hides ftOperateCtr, so a
        // reused view would otherwise stay hidden.
        findViewById<TextView>(R.id.tvOrderNo)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOrderTime)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llPayedCtl)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.ftOperateCtr)?.visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvDesc)?.let {
            it.text = "核销码(请妥善保存)\n开课前老师扫描二维码"
        }

        mOrderListPst = CourseOrderListPst()
        // The QR code is loaded only when an order number is present; otherwise ivQZ is left as it
        // was.
        if (CheckUtil.isNotEmpty(mBean?.orderNo)) {
            val qrCodeUrl = "${Gist.baseUrl}user/course/order/qrcode?orderNo=${mBean?.orderNo}"
            GlideUtil.loadImg(context, qrCodeUrl, findViewById<ImageView>(R.id.ivQZ))
        }
        if (CheckUtil.isNotEmpty(mBean?.teacherPortrait)) {
            // The !! relies on the preceding check having excluded null.
            GlideUtil.loadAvatar(context, mBean?.teacherPortrait!!, findViewById<ImageView>(R.id.ivTeacherPhoto))
        }
        if (CheckUtil.isNotEmpty(mBean?.venueCover)) {
            GlideUtil.loadImg(context, mBean?.venueCover!!, findViewById<ImageView>(R.id.ivMuseumPhoto))
        }

        findViewById<TextView>(R.id.tvComment)?.let {
            it.setOnClickListener {
                UI.toast(ResUtil.getString(R.string.waiting_for_development))
            }
        }

        findViewById<TextView>(R.id.tvReport)?.let {
            it.setOnClickListener {
                UI.toast(ResUtil.getString(R.string.waiting_for_development))
            }
        }


        findViewById<TextView>(R.id.tvOperate)?.let {
            // Hides the operate frame only until the next dataBind makes it visible again.
            it.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    findViewById<FrameLayout>(R.id.ftOperateCtr)?.apply {
                        visibility = View.GONE
                    }
                }
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the presenter created by the latest dataBind; the ?. skips a view that was
        // never bound.
        mOrderListPst?.detach()
    }
}
