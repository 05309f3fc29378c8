/*
 * List bean for a course row with teacher and course text fields; classId starts at -1 rather than
 * 0.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class CourseItemBean : KKBean() {
    var teacherName: String? = ""
    var teacherPortrait: String? = ""
    var courseId: String? = ""
    var courseTitle: String? = ""
    var courseDuration: String? = ""
    var courseIntro: String? = ""

    var classId: Int? = -1
}
