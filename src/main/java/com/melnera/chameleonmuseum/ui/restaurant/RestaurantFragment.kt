/*
 * Lists restaurants from RestaurantPst, with this fragment as the callback. Tapping a row opens
 * RestaurantDetailActivity with that row's id and title. initView wires the list and starts a
 * refresh. The refresh handler asks for the list with true and load-more asks with false. onResult
 * replaces the items or appends to them, depending on the model's listRefresh flag.
 */
package com.melnera.chameleonmuseum.ui.restaurant

import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.RestaurantPst
import com.melnera.chameleonmuseum.ui.item.itemview.RestaurantItemView
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.item.model.RestaurantItemBean
import com.zenmetor.mgr.UI
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.RecyclerUtils

class RestaurantFragment : KKRecyclerFragment(), Callback<BaseModel<List<RestaurantItemBean>>> {

    var pst : RestaurantPst ?= null

    var adapter : KKRecyclerAdapter ?= null

    override fun initView(view: View?) {
        pst = RestaurantPst()
        adapter = KKRecyclerAdapter(this)

        // Sets up a linear list and passes 16 to the helper.
        RecyclerUtils.setupLinearList(recyclerView, requireContext(),16)
        recyclerView.adapter = adapter

        //  每一个列表的 onclick 设置，和对应的跳转

        adapter?.setOnItemClickListener { _, view, _ ->
            val v = view as RestaurantItemView
            val bean = v.mBean
            val bn = Bundler.create()
            // The row's bean and its id must be present, or !! throws; the keys "id" and "title"
            // are the ones RestaurantDetailActivity reads.
            bn.putString("id",bean?.id!!)
            bn.putString("title",bean?.title)
            UI.startActivity(RestaurantDetailActivity::class.java,bn.build())
        }

        // The first load goes through the refresh path instead of calling the presenter directly,
        // so the indicator shows while it loads.
        beginRefreshing()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        pst?.getRestaurantList(false,this)
        return false
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        super.onBGARefreshLayoutBeginRefreshing(refreshLayout)
        // true asks for the list from the start, matching the refresh branch in onResult.
        pst?.getRestaurantList(true,this)
    }


    override fun onResult(t: BaseModel<List<RestaurantItemBean>>) {
        endRefreshing()
        val list = mutableListOf<KKBean>()
        t.data ?.let { list.addAll(it) }
        // listRefresh decides between replacing and appending, and !! requires the model to always
        // set it. A refresh with null or empty data shows one EmptyItemBean with the general empty
        // tip at the top; a load-more with no data changes nothing.
        if ( t.listRefresh !! ) {
            if (t.data ?.size ?: 0 == 0){
                val item = EmptyItemBean()
                item.tips = getString(R.string.list_empty)
                list.add(0,item)
            }
            adapter?.refreshItems(list)
        } else {
            adapter?.appendItems(list)
        }
        adapter?.notifyDataSetChanged()
    }
}
