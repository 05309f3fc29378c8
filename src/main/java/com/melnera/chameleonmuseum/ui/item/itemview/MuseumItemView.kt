/*
 * Binds a MuseumItemBean to a museum row: the name with spaces removed, the address, the photo,
 * and one styled TextView for each tag. The bean is stored through a safe cast. A bean of another
 * type therefore leaves mBean null, and initView then changes nothing.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.item.model.MuseumItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.base.DensityUtils
import com.zenmetor.ui.helper.CheckUtil

class MuseumItemView(ctx: Context) : KKView(ctx) {
  override fun getLayoutId(): Int {
    return R.layout.item_view_muneum
  }

  var mBean: MuseumItemBean? = null
  override fun getBean(): KKBean? {
    return mBean
  }

  override fun dataBind(bean: KKBean?) {
    mBean = bean as? MuseumItemBean
    initView()
  }

  private fun initView() {
    // The local copy lets the compiler smart-cast the mutable property to non-null.
    val mBean = mBean
    if (mBean != null) {
      findViewById<TextView>(R.id.tvMuseumName)?.let {
        // For example, "A B C" shows as "ABC", and a null name shows as empty text.
        it.text = (mBean.name?.replace(" ", "")) ?: ""
      }
      findViewById<TextView>(R.id.tvAddress)?.text = mBean.address
      // With an empty pic nothing is loaded, and the image view keeps what it showed before.
      if (CheckUtil.isNotEmpty(mBean.pic)) {
        GlideUtil.loadImage(context, mBean.pic ?: "", findViewById(R.id.ivMuseumPhoto))
      }
      // Old tags are cleared first, so an empty or null list shows none.
      findViewById<LinearLayout>(R.id.llClassification).removeAllViews()
      mBean.tags?.let {
        if (it.size > 0) {
          var index = 0
          for (item in it) {
            var itemView = TextView(context)
            var dp4 = DensityUtils.dp2px(context, 4.0f)
            // The first tag has no left padding so it lines up with the text above
            itemView.setPadding(if (index == 0) 0 else dp4, dp4, dp4, dp4)
            itemView.setTextAppearance(R.style.text_style_5_grey)
            itemView.text = item
            // Tags are appended in list order, with padding of 4dp converted to pixels.
            findViewById<LinearLayout>(R.id.llClassification).addView(itemView)
            index++
          }
        }
      }
    }
  }
}
