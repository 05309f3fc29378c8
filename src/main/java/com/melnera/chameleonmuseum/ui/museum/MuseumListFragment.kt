/*
 * Shows a paged museum list with pull-to-refresh and load-more, filtered by city, sort and type
 * codes. Both gestures call MuseumListPst.getMainList with the current codes, a flag that tells
 * refresh from load-more, and this fragment as the callback. The reply either replaces or extends
 * the adapter's items. The host activity changes the filters by sending a "refresh" command to
 * onCall, which updates the codes and starts a refresh, so the list reloads through the same
 * gesture path.
 */
package com.melnera.chameleonmuseum.ui.museum

import android.os.Bundle
import android.view.View
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.CourseCommonPst
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumListPst
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.item.model.MuseumItemBean
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.RecyclerUtils

class MuseumListFragment : KKRecyclerFragment(), Callback<Any?>, CCReactCall<Any?> {

    lateinit var adapter: KKRecyclerAdapter
    lateinit var presenter: MuseumListPst
    var sortCode: String = "0"
    var cityCode: String = ""
    var typeCode: String = "0"

    /**
     * The presenter calls this untyped callback. The cast picks the typed onResult overload below,
     * so a reply of any other type fails at the cast.
     */
    override fun onResult(t: Any?) = onResult(t as BaseModel<List<MuseumItemBean>>)

    override fun initView(view: View) {
        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupLinearList(recyclerView, context, 1)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(MuseumItemClickListener)
        presenter = MuseumListPst()
        // Starting a refresh here runs the first load through onBGARefreshLayoutBeginRefreshing.
        refreshLayout.beginRefreshing()
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        presenter.getMainList(cityCode, sortCode, typeCode, true, this)
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        presenter.getMainList(cityCode, sortCode, typeCode, false, this)
        // Returning true tells BGARefreshLayout that a load is running. endLoadingMore in onResult
        // closes it.
        return true
    }

    fun onResult(t: BaseModel<List<MuseumItemBean>>) {
        refreshLayout.endRefreshing()
        refreshLayout.endLoadingMore()
        val list = ArrayList<KKBean>()
        list.addAll(t.data ?: emptyList())
        val refresh = t.isOKRefresh()
        // For example, a refresh that returns zero museums gives a list holding only the
        // placeholder at index 0.
        if (refresh && (t.data?.size ?: 0) == 0) {
            // placeholder item when a refresh returns no data
            list.add(
                0,
                EmptyItemBean().apply { tips = getString(R.string.list_empty) })
        }
        if (refresh) adapter.refreshItems(list) else adapter.appendItems(list)
        adapter.notifyDataSetChanged()
        // listRefresh must be non-null. A failed refresh shows the server message as a toast. A
        // successful load-more with no rows shows no_more_data. A failed load-more shows nothing.
        if (t.listRefresh!! && !t.isOK) UI.toast(t.msg)
        if (!t.listRefresh!! && t.isOK && ((t.data?.size ?: 0) <= 0)) {
            UI.toast(getString(R.string.no_more_data))
        }
    }

    override fun onCall(action: String?, bundle: Bundle?): Any? {
        when (action) {
            "refresh" -> {
                val filters = bundle?.getStringArray("filter")
                sortCode = filters?.get(1) ?: sortCode
                cityCode =
                    CourseCommonPst.cities[filters?.get(0) ?: ""] ?: cityCode
                filters?.get(2)?.let { typeCode = it }
                // Starting the refresh goes back into onBGARefreshLayoutBeginRefreshing, which
                // queries with the updated codes.
                refreshLayout?.beginRefreshing()
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }
}
