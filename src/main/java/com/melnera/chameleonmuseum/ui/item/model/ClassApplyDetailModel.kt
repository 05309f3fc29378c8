/*
 * Holds one course's application details: price figures and participant counts as strings, plus
 * separate children and parents lists that start empty rather than null.
 */
package com.melnera.chameleonmuseum.ui.item.model

import com.zenmetor.recyceler.list.KKBean

class ClassApplyDetailModel {
    var courseId: String? = ""
    var recently: String? = ""
    var venue: String? = ""
    var price: String? = ""
    var parentPrice: String? = ""

    var discountPrice: String? = ""
    var peopleMax: String? = ""
    var peopleMin: String? = ""
    var peopleApplied: String? = ""

    var children: List<CourseMembersItemBean>? = emptyList()
    var parents: List<CourseMembersItemBean>? = emptyList()

    /**
     * One member entry that can also serve as a list bean; it carries both child fields and parent
     * fields side by side, and isChild and joined are plain Int flags that the class itself does
     * not interpret.
     */
    class CourseMembersItemBean : KKBean() {
        var drawable: Int? = 0

        var id: String? = ""
        var faId: String? = ""
        var name: String? = ""
        var age: String? = ""
        var idNum: String? = ""
        var cttime: String? = ""
        var portrait: String? = ""
        var childPortrait: String? = ""
        var childName: String? = ""

        // Starts at -1, unlike the 0 default of the other Int fields.
        var joined: Int? = -1

        var parentId: String? = ""
        var parentName: String? = ""
        var parentPortrait: String? = ""

        var isChild: Int? = 0
    }
}
