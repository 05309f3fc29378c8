/*
 * List bean holding a child's display fields as nullable strings that default to empty.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class ChildItemBean : KKBean() {
    var childName: String? = ""
    var childPortrait: String? = ""
    var childAge: String? = ""
    var childIdNum: String? = ""
    var childId: String? = ""
}
