/*
 * Binds a MuseumAliasItemBean to a row showing one image loaded from the bean's url.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.widget.ImageView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.item.model.MuseumAliasItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView

class MuseumAliasItemView(ctx: Context) : KKView(ctx) {
  override fun getLayoutId(): Int {
    return R.layout.item_view_museum_alias
  }

  var item: MuseumAliasItemBean? = null
  override fun getBean(): KKBean? {
    return item
  }

  override fun dataBind(bean: KKBean?) {
    // A bean of another type throws ClassCastException.
    item = bean as MuseumAliasItemBean
    if (findViewById<ImageView>(R.id.ivAliasPhoto) != null && item != null) {
      // A null url is passed to the loader as an empty string.
      GlideUtil.loadImg(context, item?.url ?: "", findViewById<ImageView>(R.id.ivAliasPhoto))
    }

  }

}
