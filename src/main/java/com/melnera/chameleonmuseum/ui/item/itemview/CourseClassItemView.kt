/*
 * Binds a course class row that shows the date with the weekday and the price. The price TextView
 * widens when its text is long. dataBind measures the price with the view's own paint. It then
 * sets an explicit width or resets the width to wrap content.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.item.model.CourseClassItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.base.DensityUtils

class CourseClassItemView(ctx: Context) : KKView(ctx) {

    private var mBean: CourseClassItemBean? = null
    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(bean: KKBean?) {
        // The cast throws for any other bean type or null.
        mBean = bean as CourseClassItemBean

        findViewById<TextView>(R.id.tvTime)?.let {
            it.text = "${mBean?.date} ${mBean?.weekDay}"
        }
        findViewById<TextView>(R.id.tvPrice)?.text = mBean?.price

        val priceTV = findViewById<TextView>(R.id.tvPrice)
        // The measurement is in pixels and uses this TextView's paint, so text size and typeface
        // count. A missing view or a missing price measures 0.
        val width = priceTV?.paint?.let {
            it.measureText(mBean?.price ?: "")
        } ?: 0.0f
        // The threshold and the added padding are both 16dp. At density 2, 16dp is 32px, so a
        // price that measures 50px gets a width of 50 + 32 = 82px, truncated to an Int.
        if (width > DensityUtils.dp2px(context, 16f)) {
            findViewById<TextView>(R.id.tvPrice).let {
                val layoutParams = it.layoutParams
                layoutParams.width = (width + DensityUtils.dp2px(context, 16f)).toInt()
                findViewById<TextView>(R.id.tvPrice).layoutParams = layoutParams
            }
        } else {
            // A narrow price gets back the layout's own width.
            priceTV?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_view_course_class
    }


}
