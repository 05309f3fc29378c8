package com.melnera.chameleonmuseum.ui.order

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.all
import com.melnera.chameleonmuseum.idleUntil
import com.melnera.chameleonmuseum.placeOrder
import com.melnera.chameleonmuseum.nextActivity
import com.melnera.chameleonmuseum.seededLogin
import com.melnera.chameleonmuseum.ui.item.itemview.OrderListItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    private fun rowOf(act: OrderListActivity, type: Class<*>, orderNo: String): OrderListItemView {
        val root = act.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
        var row: OrderListItemView? = null
        idleUntil("row $orderNo") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            row = rows(root).firstOrNull { it.findViewById<TextView>(R.id.tvOrderNo).text.endsWith(orderNo) }
            row != null
        }
        return row!!
    }

    private fun rows(v: View) = all(v, OrderListItemView::class.java)

    @Test
    fun tabsListOrdersByStatusAndUnpaidRowOpensPay() {
        seededLogin()
        val unpaid = placeOrder("1006", false)
        val paid = placeOrder("1008", true)
        val act = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val row = rowOf(act, UnPayFragment::class.java, unpaid)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.llNeedPay).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvOrderNo).visibility)
        act.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val paidRow = rowOf(act, PayedFragment::class.java, paid)
        assertEquals("待签到", paidRow.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertTrue(rows(act.supportFragmentManager.fragments.first { it is UnPayFragment }.requireView())
            .none { it.findViewById<TextView>(R.id.tvOrderNo).text.endsWith(paid) })
        row.findViewById<View>(R.id.tvNeedPay).performClick()
        val pay = nextActivity(PayActivity::class.java)
        assertEquals(listOf(unpaid, "1006"), listOf("orderNo", "classId").map { pay.intent.getStringExtra(it) })
    }
}
