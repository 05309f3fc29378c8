/*
 * Logs in, places two paid orders and opens the order tab of MainActivity to check the schedule
 * screen against the backend's own order records. First the list must show the orders of the
 * earliest paid date. Then the filter panel's calendar must mark every paid date. Tapping a later
 * day must reload that day's orders, and tapping today must show the empty-day tip. Days are
 * picked with synthetic touches, so cell positions are computed from the month view's measured
 * size.
 */
package com.melnera.chameleonmuseum.ui.course

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.MonthView
import com.melnera.chameleonmuseum.Backend
import com.melnera.chameleonmuseum.all
import com.melnera.chameleonmuseum.MainActivity
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.placeOrder
import com.melnera.chameleonmuseum.seededLogin
import com.melnera.chameleonmuseum.settle
import com.melnera.chameleonmuseum.ui.item.itemview.ScheduleOrderItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val mobile = "13800138000"

    /**
     * Gives the order numbers of every order with a non-zero status whose classTime begins with
     * the given "yyyy-MM-dd" prefix.
     */
    private fun paidOn(date: String) = Backend.server.orders(mobile).filter { it.getIntValue("status") != 0 && it.getString("classTime").startsWith(date) }
        .map { it.getString("orderNo") }.toSet()

    /**
     * Reads each shown item's order number, the text after the full-width colon.
     */
    private fun shown(root: View): Set<String> = all(root, ScheduleOrderItemView::class.java)
        .map { it.findViewById<TextView>(R.id.tvOrderNo).text.toString().substringAfter("：") }.toSet()

    /**
     * Selects the month tab by its offset from the current month, then taps the day's cell in a
     * 7-by-6, Sunday-first grid.
     */
    private fun tapDay(root: View, date: LocalDate) {
        val today = LocalDate.now()
        val months = ChronoUnit.MONTHS.between(today.withDayOfMonth(1), date.withDayOfMonth(1)).toInt()
        all(root, TabLayout::class.java).first().getTabAt(months)!!.select()
        val first = date.withDayOfMonth(1)
        // Days before the first of the month fill the first row: Sunday has value 7, and 7 % 7
        // gives 0 leading days. For example, a month starting on a Wednesday has 3 leading days,
        // so the 10th gets index 3 + 9 = 12, which is row 1, column 5.
        val index = ChronoUnit.DAYS.between(first.minusDays((first.dayOfWeek.value % 7).toLong()), date).toInt()
        val month = all(all(root, CalendarView::class.java).first(), MonthView::class.java).first()
        // Cell width and height come from the padded content area divided into 7 columns and 6
        // rows.
        val w = (month.width - month.paddingLeft - month.paddingRight) / 7f
        val h = (month.height - month.paddingTop - month.paddingBottom) / 6f
        val x = month.paddingLeft + (index % 7 + 0.5f) * w
        val y = month.paddingTop + (index / 7 + 0.5f) * h
        val t = SystemClock.uptimeMillis()
        // A down event followed 50 ms later by an up event at the same point counts as a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun scheduleShowsEarliestDateAndFilterReloadsPickedDay() {
        seededLogin(mobile)
        placeOrder("1001", true)
        placeOrder("1003", true)
        // the seeded history adds a finished class (status 2) before them
        val dates = Backend.server.orders(mobile).filter { it.getIntValue("status") != 0 }.map { it.getString("classTime").take(10) }.sorted()
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_order
        val root = act.supportFragmentManager.fragments.first { it is OrderScheduleFragment }.requireView()
        // The list loads over the network and needs layout passes, so settle keeps idling until it
        // matches.
        settle("earliest date's orders") { shown(root) == paidOn(dates[0]) }
        act.findViewById<View>(R.id.vOperate).performClick()
        val filter = root.findViewById<View>(R.id.content)
        assertEquals(View.VISIBLE, filter.visibility)
        // each paid class is marked on its own day
        val calendar = all(filter, CalendarView::class.java).first()
        // Reflection reads the calendar's private scheme map, whose keys are dates written as
        // yyyyMMdd.
        val marks = CalendarView::class.java.getDeclaredField("mSchemeDates").apply { isAccessible = true }
        settle("calendar marks") { (marks.get(calendar) as Map<*, *>).isNotEmpty() }
        assertEquals(dates.map { it.replace("-", "") }.toSet(), (marks.get(calendar) as Map<*, *>).keys)
        // This needs paid classes on at least two different days.
        val later = dates.first { it != dates[0] }
        // Lets the panel's posted layout work run, so the month view has its size before touch
        // points are computed from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        tapDay(filter, LocalDate.parse(later))
        settle("orders of $later") { shown(root) == paidOn(later) }
        // Picking a day hides the panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, filter.visibility)
        act.findViewById<View>(R.id.vOperate).performClick()
        // Today must have no paid class for the empty tip to appear.
        tapDay(filter, LocalDate.now())
        settle("empty day") { all(root, TextView::class.java).any { it.id == R.id.tvTips && it.text == act.getString(R.string.list_empty_scheduler) } }
    }
}
