/*
 * A list row with a numeric id (0 by default), text fields and an empty tag list.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class MuseumItemBean : KKBean() {
    var id: Int = 0
    var name: String? = ""
    var address: String? = ""
    var pic: String? = ""
    var tags: List<String>? = emptyList()
}
