/*
 * Renders one restaurant list row: dataBind stores the bound RestaurantItemBean in mBean, sets the
 * title and intro text, and loads the cover image through GlideUtil when the cover is non-empty.
 * getBean returns null until dataBind has run once.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.widget.TextView
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.item.model.RestaurantItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.widgets.FakeBoldTextView

class RestaurantItemView(ctx: Context) : KKView(ctx) {

    override fun getLayoutId(): Int {
        return R.layout.item_view_restaurant
    }

    var mBean: RestaurantItemBean? = null

    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(data: KKBean?) {
        // data must be a non-null RestaurantItemBean. A null or any other bean type makes this
        // cast throw.
        mBean = data as RestaurantItemBean

        findViewById<FakeBoldTextView>(R.id.tvTitle)?.text = mBean?.title

        findViewById<TextView>(R.id.tvDesc)?.text = mBean?.intro

        if (CheckUtil.isNotEmpty(mBean?.cover)) {
            GlideUtil.loadImg(context, mBean?.cover ?: throw NullPointerException(), findViewById(R.id.ivMuseumPhoto))
        }
    }
}
