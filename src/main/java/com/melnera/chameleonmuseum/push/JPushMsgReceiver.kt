/*
 * Handles JPush callbacks, but only notification arrival and opening do anything. An arrival is
 * logged. Opening a notification starts MainActivity with the notification extras as a string.
 * Custom messages and in-app message clicks are ignored.
 */
package com.melnera.chameleonmuseum.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.melnera.chameleonmuseum.MainActivity

import timber.log.Timber

/**
 * jpush 接受消息处理
 */
public class JPushMsgReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        Timber.i(message.toString())
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        try {
            // Missing extras become an empty string, so the extra is always present.
            val jPushExtra: String = if (message?.notificationExtras != null) message.notificationExtras!!.toString() else ""
            val clickIntent = Intent(context, MainActivity::class.java)
            clickIntent.putExtra("jPushExtra", jPushExtra)
            // If MainActivity is already in the task, the activities above it are closed.
            clickIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras on each open.
            val clickPending = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            clickPending.send()
        } catch (e: Exception) {
            // Any failure, such as a cancelled PendingIntent, is logged, not thrown.
            Timber.e(e)
        }
    }

    override fun onInAppMessageClick(context: Context?, message: NotificationMessage?) {

    }

}
