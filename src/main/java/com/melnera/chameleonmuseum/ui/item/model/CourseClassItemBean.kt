/*
 * A list row for one class session, held as nullable strings that default to empty.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class CourseClassItemBean : KKBean() {
    var classId: String? = ""
    var date: String? = ""
    var weekDay: String? = ""
    var price: String? = ""
    var classStart: String? = ""
    var classEnd: String? = ""
}
