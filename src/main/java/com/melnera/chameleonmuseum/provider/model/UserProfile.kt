/*
 * Holds a user's name, portrait and child list, which starts empty, never null.
 */
package com.melnera.chameleonmuseum.provider.model

import com.melnera.chameleonmuseum.ui.item.model.ChildItemBean

class UserProfile {
    var userName = ""
    var userPortrait = ""
    var childList: List<ChildItemBean> = listOf()
}
