/*
 * Marker bean for the main list header; the annotation on its only field names MainListHeaderView
 * as its view.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.annotation.ItemView
import com.zenmetor.recyceler.list.KKBean

class MainListHeader: KKBean() {
    @ItemView(name = "com.melnera.chameleonmuseum.ui.item.itemview.MainListHeaderView")
    var twinsViewClsName: String? = ""
}
