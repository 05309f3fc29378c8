/*
 * Shows a paged list of orders that CourseOrderListPst fetches for state 1, with this fragment as
 * the callback. initView builds the adapter and asks for the first page. Pull-to-refresh asks with
 * true and load-more asks with false. Every answer comes back to onResult, which either replaces
 * or extends the adapter's items, and the presenter is detached in onDestroy.
 */
package com.melnera.chameleonmuseum.ui.order

import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.CourseOrderListPst
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.item.model.OrderListItemBean
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.recyceler.list.RecyclerUtils

class PayedFragment : KKRecyclerFragment(), Callback<BaseModel<List<OrderListItemBean>>> {

    lateinit var adapter: KKRecyclerAdapter

    /**
     * Sent with every getOrderList call and written onto each returned item; it is unwrapped with
     * !!, so it has to stay non-null.
     */
    var state : Int ?= 1

    var orderPst : CourseOrderListPst ?= null

    override fun initView(view: View?) {
        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupList(recyclerView, requireContext())
        recyclerView.adapter = adapter
        orderPst = CourseOrderListPst()
        orderPst?.getOrderList(true,state!!,this)
    }

    override fun onResult(t: BaseModel<List<OrderListItemBean>>) {
        // Stops the refresh indicator first, whichever request produced this result.
        endRefreshing()
        val list = mutableListOf<KKBean>()
        t.data?.forEach {
            // Each item takes this fragment's state, so rows from the two order lists keep their
            // own state value.
            it.state = state
            list.add(it)
        }
        if (t.isOKRefresh()) {
            // The elvis binds before ==, so null data counts as size 0: a refresh with no orders
            // gets one EmptyItemBean at index 0 carrying the empty-order tip.
            if (t.data?.size ?: 0 == 0) {
                val item = EmptyItemBean()
                item.tips = getString(R.string.list_empty_order)
                list.add(0,item)
            }
        }
        if (t.isOKRefresh()) {
            // A refresh replaces every row, while any other result is appended after the rows
            // already shown.
            adapter.refreshItems(list)
        } else {
            adapter.appendItems(list)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        orderPst?.getOrderList(false,state!!,this)
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        orderPst?.getOrderList(true,state!!,this)
    }

    override fun onDestroy() {
        super.onDestroy()
        orderPst?.detach()
    }
}
