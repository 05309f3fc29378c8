/*
 * Lists course orders for one order state. Loads go through CourseOrderListPst when the view is
 * created, on pull-to-refresh and on load-more, and each reply is rendered in onResult. Every
 * returned item is stamped with orderState before it is shown, and an empty first page gets a
 * placeholder with the empty-order tip.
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

/**
 * 完成课程订单列表。
 */
class FinishedOrderFragment : KKRecyclerFragment(), Callback<Any?> {

    /**
     * Sent with each request and copied onto each item; it must stay non-null, because every
     * request unwraps it with !!.
     */
    var orderState: Int? = 2;
    lateinit var adapter: KKRecyclerAdapter
    var provider: CourseOrderListPst? = null;

    override fun initView(view: View?) {
        adapter = KKRecyclerAdapter(this)
        RecyclerUtils.setupList(recyclerView, requireContext())
        recyclerView.adapter = adapter
        provider = CourseOrderListPst()

        // The first page is requested directly rather than through beginRefreshing.
        provider?.getOrderList(true, orderState!!, this)
    }

    fun onResult(t: BaseModel<List<OrderListItemBean>>) {
        endRefreshing()

        val items = mutableListOf<KKBean>()
        for (item in t.data ?: emptyList()) {
            // Stamps each row with this fragment's orderState before it reaches the adapter.
            item.state = orderState
            items.add(item)
        }

        // Example: a refresh reply with null or empty data gives items = [EmptyItemBean]; a
        // load-more reply with no data appends nothing.
        if (t.isOKRefresh() && (t.data?.size ?: 0) == 0) {
            val item: EmptyItemBean = EmptyItemBean()
            item.tips = getString(R.string.list_empty_order)
            items.add(0, item)
        }

        // isOKRefresh decides between replacing the list and appending to it.
        if (t.isOKRefresh()) {
            adapter.refreshItems(items)
        } else {
            adapter.appendItems(items)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onResult(p: Any?) {
        onResult(p as BaseModel<List<OrderListItemBean>>)
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        provider?.getOrderList(false, orderState!!, this)
        // Returning true keeps the load-more indicator running until onResult ends it.
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        provider?.getOrderList(true, orderState!!, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        provider?.detach()
    }
}
