/*
 * Robolectric tests of what happens when a push notification is opened. A broadcast with
 * JPushMessageReceiver's notification-opened action, sent to the app's own package, starts
 * MainActivity with the extras as the jPushExtra string. When the extras carry values an
 * OrderListActivity follows; without them nothing else opens.
 */
package com.melnera.chameleonmuseum

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import cn.jpush.android.service.JPushMessageReceiver
import com.melnera.chameleonmuseum.ui.order.OrderListActivity
import com.zenmetor.ui.helper.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
        PrefHelper.put("user_first_open", "not_first")
    }

    /**
     * The package is set so the broadcast reaches the app's own receiver.
     */
    private fun open(intent: Intent) = app.sendBroadcast(intent.setAction(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName))

    @Test
    fun openedNotificationLeadsToOrderTab() {
        // push_alias must already be true when the test starts.
        assertTrue(PrefHelper.getBoolean("push_alias"))
        // With firstValue 1 and secondValue 2, MainActivity gets both in its JSON, and
        // OrderListActivity opens on pager item 1.
        open(Intent().putExtra("firstValue", 1).putExtra("secondValue", 2))
        val main = nextActivity(MainActivity::class.java)
        assertEquals(2, JSON.parseObject(main.intent.getStringExtra("jPushExtra")).getIntValue("secondValue"))
        val orders = nextActivity(OrderListActivity::class.java)
        assertEquals(1, orders.findViewById<ViewPager>(R.id.view_pager).currentItem)
    }

    @Test
    fun notificationWithoutExtrasOnlyOpensMain() {
        open(Intent())
        val main = nextActivity(MainActivity::class.java)
        // Without extras jPushExtra is the empty string, and after idling no second activity has
        // started.
        assertEquals("", main.intent.getStringExtra("jPushExtra"))
        idleUntil("idle") { true }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
