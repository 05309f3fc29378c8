/*
 * Checks the order list screen's three tabs, unpaid, paid and finished, against orders placed
 * through OrderPst and the seeded history. It also checks that the unpaid row's pay button opens
 * PayActivity with that order, and that the operate bar and status text follow each row's own
 * bean. A second test checks that the squad order screen keeps its tabs and pager in step. Rows
 * are located by order number, after scrolling each list to the row.
 */
package com.melnera.chameleonmuseum.ui.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.Backend
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.all
import com.melnera.chameleonmuseum.placeOrder
import com.melnera.chameleonmuseum.nextActivity
import com.melnera.chameleonmuseum.seededLogin
import com.melnera.chameleonmuseum.settle
import com.melnera.chameleonmuseum.ui.item.itemview.OrderListItemView
import com.melnera.chameleonmuseum.ui.item.model.OrderListItemBean
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * Finds the fragment of the given type and its first RecyclerView, then waits until a row
     * whose order number text ends with orderNo is bound.
     */
    private fun rowOf(act: OrderListActivity, type: Class<*>, orderNo: String): OrderListItemView {
        val root = act.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
        val list = all(root, RecyclerView::class.java).first()
        var row: OrderListItemView? = null
        settle("row $orderNo") {
            // rows below the screen are laid out only once the list scrolls to them
            list.scrollToPosition(maxOf(0, (list.adapter as KKRecyclerAdapter).items.indexOfFirst { (it as? OrderListItemBean)?.orderNo == orderNo }))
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
        // An unpaid row shows its pay bar and hides the order number text.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.llNeedPay).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvOrderNo).visibility)
        act.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val paidRow = rowOf(act, PayedFragment::class.java, paid)
        assertEquals("待签到", paidRow.findViewById<TextView>(R.id.tvStatus).text.toString())
        // The paid order must not also appear in the unpaid list.
        assertTrue(rows(act.supportFragmentManager.fragments.first { it is UnPayFragment }.requireView())
            .none { it.findViewById<TextView>(R.id.tvOrderNo).text.endsWith(paid) })
        row.findViewById<View>(R.id.tvNeedPay).performClick()
        val pay = nextActivity(PayActivity::class.java)
        // The pay screen gets both the order number and the class id.
        assertEquals(listOf(unpaid, "1006"), listOf("orderNo", "classId").map { pay.intent.getStringExtra(it) })
        // the seeded history: a checked-in order on an upcoming class, and one on a class already held
        val seeded = Backend.server.orders("13800138000").associate { it.getIntValue("classId") to it.getString("orderNo") }
        val checkedIn = rowOf(act, PayedFragment::class.java, seeded[1010]!!)
        assertEquals("待签出", checkedIn.findViewById<TextView>(R.id.tvStatus).text.toString())
        // the operate tap hides the bar of its own order only
        paidRow.findViewById<View>(R.id.tvOperate).performClick()
        assertEquals(View.GONE, paidRow.findViewById<View>(R.id.ftOperateCtr).visibility)
        // Rebinding this row to the checked-in bean brings its operate bar back, so hidden state
        // does not carry over between beans.
        paidRow.dataBind(checkedIn.bean)
        assertEquals(View.VISIBLE, paidRow.findViewById<View>(R.id.ftOperateCtr).visibility)
        act.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val finished = rowOf(act, FinishedOrderFragment::class.java, seeded[1013]!!)
        // A finished row shows the finished controls in place of the paid controls.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.llFinishedCtl, R.id.llPayedCtl).map { finished.findViewById<View>(it).visibility })
    }

    @Test
    fun squadOrdersHaveOneSquadPagePerTabAndTabsFollowThePager() {
        val act = Robolectric.buildActivity(SquadOrderActivity::class.java).setup().get()
        val pager = act.findViewById<ViewPager>(R.id.view_pager)
        val tabs = act.findViewById<TabLayout>(R.id.tabs)
        // Two tabs and two pages, and every fragment is a squad page.
        assertEquals(listOf(2, 2), listOf(tabs.tabCount, pager.adapter!!.count))
        assertTrue(act.supportFragmentManager.fragments.all { it is SquadOrderFragment })
        tabs.getTabAt(1)!!.select()
        // Selection is checked both ways: a tab moves the pager, and the pager moves the tab.
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
    }
}
