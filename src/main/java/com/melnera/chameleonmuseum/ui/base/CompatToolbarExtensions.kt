/*
 * Extensions that replace a KKCompatActivity's action bar content with a NavigateBar holding a
 * centred title and an optional back icon. Both init helpers funnel into createNavigateBar, which
 * also styles the toolbar found under R.id.action_bar. The layout must contain that view, and the
 * activity needs a support action bar for the custom view to appear.
 */
package com.melnera.chameleonmuseum.ui.base

import android.annotation.SuppressLint
import androidx.appcompat.app.ActionBar
import android.view.View
import com.melnera.chameleonmuseum.R
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.ui.base.NavigateBar
import com.zenmetor.ui.base.ToolbarUtils


fun KKCompatActivity.initTitleBar(title: String): NavigateBar {
    return this.createNavigateBar(title, false)
}

fun KKCompatActivity.initTitleBarRes(title: Int, back: Boolean): NavigateBar {
    var str = ""
    // A title id of zero or less yields an empty title instead of a resource lookup.
    if (title > 0) {
        str = resources.getString(title)
    }
    return this.createNavigateBar(str, back)
}


@SuppressLint("WrongConstant")
fun KKCompatActivity.createNavigateBar(title: String, back: Boolean): NavigateBar {
    val actionTitle = NavigateBar(this)
    actionTitle.setCenterTitle(title)
    if (back) {
        actionTitle.setIcon(R.drawable.module_btn_back)
    }

    val toolbar = findViewById<View>(R.id.action_bar)
    val bar = ToolbarUtils.getToolbar(toolbar)
    bar.setContentInsetsAbsolute(0, 0)
    toolbar.setBackgroundColor(resources.getColor(R.color.white))
    val height = resources.getDimension(R.dimen.navigation_bar).toInt()
    val layoutParams = bar.layoutParams
    if (layoutParams != null) {
        layoutParams.height = height
    }

    supportActionBar?.setCustomView(actionTitle)
    supportActionBar?.setElevation(0f)
    supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
    return actionTitle
}
