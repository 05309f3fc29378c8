/*
 * Shows a museum's photo album as a three-column grid and opens a zoom viewer on tap. initView
 * sets up the grid and click handling, then asks MuseumAliasPst for the album whose id comes from
 * the fragment arguments. onResult appends the returned images to the adapter; pull-to-refresh
 * only ends the spinner and does not reload. The presenter is detached in onDestroy.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.ImageZoomModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumAliasPst
import com.melnera.chameleonmuseum.ui.base.KKGridItemDecoration
import com.melnera.chameleonmuseum.ui.image.ImagesZoomShowActivity
import com.melnera.chameleonmuseum.ui.item.model.MuseumAliasItemBean
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.recyceler.list.RecyclerUtils

class AliasFragment : KKRecyclerFragment(), Callback<BaseModel<List<MuseumAliasItemBean>>> {
    lateinit var adapter: KKRecyclerAdapter
    lateinit var presenter: MuseumAliasPst

    override fun initView(view: View) {
        adapter = KKRecyclerAdapter(this)
        // The item decoration below is given the same 3 and 4 as this grid setup.
        RecyclerUtils.setupGrid(recyclerView, 3, requireContext(), 4)
        recyclerView.addItemDecoration(KKGridItemDecoration(3, 4))
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : KKRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(adapter: KKRecyclerAdapter?, itemView: KKView?, position: Int) {
                // The zoom viewer receives every image of the album, opened at the tapped one.
                val list: ArrayList<ImageZoomModel> = ArrayList()
                // Only MuseumAliasItemBean entries are taken, each mapped to its url and cttime.
                for (itemBean in adapter!!.items.filterIsInstance<MuseumAliasItemBean>()) {
                    list.add(ImageZoomModel(itemBean.url, itemBean.cttime))
                }

                val bundler = Bundler.create()
                bundler.putInt("position", position)
                bundler.putList("list", list)
                val bundle = bundler.build()

                val intent = Intent(context, ImagesZoomShowActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
        presenter = MuseumAliasPst()
        val bundle: Bundle? = arguments
        // Missing arguments give 0 through the elvis operator, and a missing "id" key also gives 0
        // from getInt.
        val id = bundle?.getInt("id") ?: 0
        presenter.getAlbum(id, this)
    }

    override fun onResult(t: BaseModel<List<MuseumAliasItemBean>>) {
        val itemBeans = ArrayList<MuseumAliasItemBean>()
        // A null data list appends nothing, but the adapter is still notified.
        itemBeans.addAll(t.data ?: emptyList())
        // Results are appended rather than replacing the list, since the album is requested only
        // once in initView.
        adapter.appendItems(itemBeans)
        adapter.notifyDataSetChanged()
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        super.onBGARefreshLayoutBeginRefreshing(refreshLayout)
        // The spinner is closed right away because no new request is made.
        refreshLayout?.endRefreshing()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }
}
