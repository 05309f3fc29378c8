/*
 * Shared, stateless click handler for museum lists. It reads the bean from the clicked
 * MuseumItemView and opens MuseumDetailActivity with that bean's id under the "id" key, which the
 * detail screen reads. The clicked view must be a MuseumItemView with a non-null bean.
 */
package com.melnera.chameleonmuseum.ui.museum

import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.ui.item.itemview.MuseumItemView
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.KKView

object MuseumItemClickListener : KKRecyclerAdapter.OnItemClickListener {
    override fun onItemClick(adapter: KKRecyclerAdapter?, itemView: KKView?, position: Int) {
        val view = itemView as MuseumItemView
        val bean = view.mBean
        UI.startActivity(MuseumDetailActivity::class.java, Bundler.create().put("id", bean!!.id).build())
    }
}
