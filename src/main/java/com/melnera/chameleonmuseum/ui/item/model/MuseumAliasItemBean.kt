/*
 * A list row holding a URL and a time string, both empty by default.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class MuseumAliasItemBean : KKBean() {
    var url: String? = ""
    var cttime: String? = ""
}
