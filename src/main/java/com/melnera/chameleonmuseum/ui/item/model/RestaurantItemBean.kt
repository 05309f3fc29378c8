/*
 * A list row for one article: string id, title, intro and cover.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class RestaurantItemBean : KKBean() {
    var id: String? = ""
    var title: String? = ""
    var intro: String? = ""
    var cover: String? = ""
}
