package com.melnera.chameleonmuseum.ui.order

import android.view.View

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.zenmetor.recyceler.KKRecyclerFragment

/**
 * Page with no presenter or adapter; its refresh overrides only call back into the layout.
 */
class SquadOrderFragment : KKRecyclerFragment() {

    override fun onFragmentCreated(view: View?) {
    }

    override fun h(refreshLayout: BGARefreshLayout?): Boolean {
        refreshLayout?.k()
        return true
    }

    override fun j(refreshLayout: BGARefreshLayout?) {
        super.j(refreshLayout)
        refreshLayout?.l()
    }
}
