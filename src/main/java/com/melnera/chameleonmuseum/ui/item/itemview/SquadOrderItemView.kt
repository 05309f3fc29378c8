/*
 * List item that shows the item_view_squad_order layout and only remembers the bean it was bound
 * to, without filling any views from it.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import com.melnera.chameleonmuseum.R
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView

/**
 * List item view whose layout is R.layout.item_view_squad_order.
 */
class SquadOrderItemView(ctx: Context) : KKView(ctx) {

    override fun getLayoutId(): Int {
        return R.layout.item_view_squad_order
    }

    var mBean: KKBean? = null

    /**
     * Returns null until dataBind or a direct write to mBean sets it.
     */
    override fun getBean(): KKBean? {
        return mBean
    }

    override fun dataBind(bean: KKBean?) {
        mBean = bean
    }
}
