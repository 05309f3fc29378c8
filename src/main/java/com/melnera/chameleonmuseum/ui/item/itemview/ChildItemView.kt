/*
 * Binds a child list row: a default child icon, the name and age, the portrait when one exists,
 * and a report label that only shows a toast when tapped.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.item.model.ChildItemBean
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.widgets.FakeBoldTextView

class ChildItemView(ctx: Context) : KKView(ctx) {
    private var mBean: ChildItemBean? = null
    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(bean: KKBean?) {
        // The cast throws when the list hands this view a bean of another type, including null.
        mBean = bean as ChildItemBean
        // The default icon is set before the portrait check, so a reused row with no portrait URL
        // shows the icon instead of the image it held before.
        findViewById<ImageView>(R.id.ivImage)?.setImageResource(R.mipmap.icon_child)
        findViewById<FakeBoldTextView>(R.id.tvName)?.text = mBean?.childName
        // A null age falls back to 0, so the label reads 0 followed by the suffix.
        findViewById<FakeBoldTextView>(R.id.tvAge)?.text = "${mBean?.childAge ?: 0}岁"
        if (CheckUtil.isNotEmpty(mBean?.childPortrait))
            GlideUtil.loadImg(context, mBean?.childPortrait!!, findViewById(R.id.ivImage))
        findViewById<TextView>(R.id.tvReport)?.let { tvReport ->
            tvReport.setOnClickListener {
                UI.toast(ResUtil.getString(R.string.waiting_for_development))
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.include_children_item_view
    }
}
