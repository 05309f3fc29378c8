/*
 * Bean for an empty-list row that carries a tips message; its annotation names EmptyItemView as
 * the view that renders it.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.annotation.ItemView
import com.zenmetor.recyceler.list.KKBean

class EmptyItemBean : KKBean() {
    @ItemView(name = "com.melnera.chameleonmuseum.ui.item.itemview.EmptyItemView")
    var twinsViewClsName: String? = ""

    var tips: String? = ""
}
