/*
 * A list page that loads nothing: initView sets up no adapter, and each refresh or load-more
 * gesture is ended at once, so the spinners never stay up.
 */
package com.melnera.chameleonmuseum.ui.order

import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.zenmetor.recyceler.KKRecyclerFragment

class SquadOrderFragment : KKRecyclerFragment() {

    override fun initView(view: View?) {
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        refreshLayout?.endRefreshing()
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        super.onBGARefreshLayoutBeginRefreshing(refreshLayout)
        refreshLayout?.endLoadingMore()
    }
}
