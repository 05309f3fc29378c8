/*
 * Keeps one waiting dialog in a top-level variable shared by all activities; showing replaces it
 * on the top activity of KKActivityStack, not necessarily the receiver.
 */
package com.melnera.chameleonmuseum.ui.base

import com.zenmetor.mgr.KKActivityStack
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.ui.widgets.dialog.NetWaitDialog

var waitingDialog: NetWaitDialog? = null

fun KKCompatActivity.showWaiting() {
    waitingDialog = NetWaitDialog.replaceAndShow(waitingDialog, KKActivityStack.getInstance().currentActivity() as KKCompatActivity)
}

fun KKCompatActivity.hideWaiting() {
    NetWaitDialog.dismissSafely(waitingDialog)
}
