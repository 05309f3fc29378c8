/*
 * Shows a month calendar limited to the current month and the next two, with one tab per month,
 * and reports date picks and close taps to the parent fragment as "dateSelect" and "close"
 * bundles. Selecting a tab scrolls the calendar to that month, and selecting a day selects the tab
 * of its month, so the two stay in step. When the parent calls onCall with "refresh", the
 * presenter fetches schedule entries, which are grouped by day and marked with a morning,
 * afternoon or full-day label. mCalendar is shared scratch state: every user sets its time first,
 * and buildMonthLabels leaves it at the end of the third month.
 */
package com.melnera.chameleonmuseum.ui.course

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.ScheduleOrderDate
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.OrderSchedulePst
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import kotlinx.android.synthetic.main.fragment_date_filter.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ScheduleDateFilterFragment: Fragment(), CCReactCall<Any> {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_date_filter, null)
    }

    /**
     * The parent fragment, set in onAttach only when it implements CCReactCall; otherwise it stays
     * null and is still passed to invokeSafely.
     */
    private var callback: CCReactCall<Any>? = null

    private var presenter: OrderSchedulePst? = null
    /**
     * Guards the one-time select-start and scroll in markScheduleDates; it lives as long as the
     * fragment, so later refreshes only update the marks.
     */
    private var firstSelectDone = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created for each view; loadScheduleData does nothing while this is null, so a refresh
        // before the first view fetches nothing.
        presenter = OrderSchedulePst()
        // A new calendar view needs its selectable range again.
        rangeSet = false
        setupCalendar()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? CCReactCall<Any>)?.let {
            callback = it
        }
    }

    private fun setupCalendar() {
        // Each label becomes a tab titled with the month number plus 月, so tab positions 0 to 2
        // match month offsets from today. This call also sets the calendar range the first time.
        buildMonthLabels().forEach {
            val tab: TabLayout.Tab = tabs.newTab()
            tab.setTag(it)
            tabs?.addTab(tabs.newTab().apply { setText(it + "月") })
        }
        calendar.setMonthViewScrollable(false)
        calendar.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                // Labels are rebuilt to map the selected day's month to a tab index; a month
                // outside the three gives -1, so getTabAt returns null and no tab is selected.
                val months = buildMonthLabels().toList()
                tabs.getTabAt(months.indexOf(calendar?.month.toString()))?.select()
                if (isClick) {
                    val bundle = CCBundle.create("dateSelect")
                    // Month and day are zero-padded to two digits, so month 3 and day 7 give
                    // -03-07 after the year.
                    bundle.putString("date", String.format("%02d-%02d-%02d", calendar?.year, calendar?.month, calendar?.day))
                    CCReactManager.invokeSafely(context, bundle.build(), callback)
                }
            }
        })
        vClose?.setOnClickListener {
            CCReactManager.invokeSafely(context, CCBundle.create("close").build(), callback)
        }
        tabs.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position is the month offset from today: position 2 in November moves
                // mCalendar to January of the next year. Adding 1 turns Java's 0-based month into
                // the view's 1-based one, and the scroll lands on day 20.
                mCalendar.time = Date(System.currentTimeMillis())
                mCalendar.add(java.util.Calendar.MONTH, tabs?.selectedTabPosition!!)
                val year: Int = mCalendar[java.util.Calendar.YEAR]
                val month: Int = mCalendar[java.util.Calendar.MONTH]
                calendar.scrollToCalendar(
                    year,
                    month + 1,
                    20
                )
            }
        })
        // Month cells are drawn by FilterMonthView, and the view then opens on today.
        calendar.setMonthView(FilterMonthView::class.java)
        calendar.scrollToCurrent()
    }

    /**
     * Builds a calendar-view day with a 1-based month, carrying the mark colour and label text
     * passed to setSchemeDate.
     */
    private fun createSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String?): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    /**
     * Reset in onViewCreated, so setRange runs once for each created view, on its first
     * buildMonthLabels call.
     */
    private var rangeSet = false

    /**
     * Returns the 1-based month numbers of the current month and the next two as strings; a
     * November start gives 11, 12 and 1. On its first call for a view it also sets the selectable
     * range, starting at day 1 of the current month and ending in the third month.
     */
    private fun buildMonthLabels(): Array<String> {
        val result = arrayOf("", "", "")
        var miniYear = 0
        var miniMonth = 0
        var miniDate = 1
        var mMaxYear = 0
        var mMaxMonth = 0
        var mMaxDate = 0
        for (i in 0..2) {
            mCalendar.time = Date(System.currentTimeMillis())
            mCalendar.add(java.util.Calendar.MONTH, i)
            result[i] = (mCalendar[java.util.Calendar.MONTH] + 1).toString()
            if (i == 0) {
                miniYear = mCalendar[java.util.Calendar.YEAR]
                miniMonth = mCalendar[java.util.Calendar.MONTH] + 1
            }
            if (i == 2) {
                // The range end is taken from the third month's last day, found with
                // getActualMaximum, and mCalendar stays there after return.
                mCalendar[java.util.Calendar.DAY_OF_MONTH] =
                    mCalendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
                mMaxYear = mCalendar[java.util.Calendar.YEAR]
                mMaxMonth = mCalendar[java.util.Calendar.MONTH] + 1
                mMaxDate = mCalendar[java.util.Calendar.DAY_OF_MONTH] + 1
            }
        }
        if (!rangeSet) {
            calendar?.setRange(miniYear, miniMonth, miniDate, mMaxYear, mMaxMonth, mMaxDate)
            rangeSet = true
        }
        return result
    }

    private val mCalendar = java.util.Calendar.getInstance()

    /**
     * Only "refresh" is handled, and every action returns null.
     */
    override fun onCall(action: String?, params: Bundle?): Any? {
        when (action) {
            "refresh" -> {
                loadScheduleData()
            }
        }
        return null
    }

    private var scheduleData: List<ScheduleOrderDate> = emptyList()

    private fun loadScheduleData() {
        presenter?.getScheduleDateList(object : Callback<BaseModel<List<ScheduleOrderDate>>> {
            override fun onResult(t: BaseModel<List<ScheduleOrderDate>>) {
                // A response with null data is ignored, and the earlier marks stay.
                t.data?.let {
                    scheduleData = it
                    markScheduleDates(scheduleData)
                }
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun markScheduleDates(mCacheScheduleData: List<ScheduleOrderDate>) {
        // Groups entries by classDate in arrival order; an entry with a null classDate goes under
        // an empty key.
        val mapOfDates = linkedMapOf<String, ArrayList<ScheduleOrderDate>>()
        mCacheScheduleData.forEach {
            mapOfDates[it.classDate ?: ""] = mapOfDates[it.classDate ?: ""] ?: arrayListOf()
            mapOfDates[it.classDate ?: ""]!!.add(it)
        }
        val schemeMaps = hashMapOf<String, Calendar>()

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        // Parsed in mCalendar's zone, which reads the day back below.
        simpleDateFormat.timeZone = mCalendar.timeZone
        var miniDate: Date? = null
        mapOfDates.values.forEach {
            var amPm = 0 // 上午
            var hasAm = false // 上午
            var hasPm = false // 下午
            it.forEach {
                // Only the time of day matters here: the start is parsed as HH:mm:ss and read back
                // as AM_PM, so 09:30:00 counts as morning and 14:00:00 as afternoon.
                amPm = SimpleDateFormat("HH:mm:ss").parse(it.classStart ?: "").let {
                    mCalendar.time = it
                    mCalendar[java.util.Calendar.AM_PM]
                }
                if (amPm == java.util.Calendar.AM) {
                    hasAm = true
                } else if (amPm == java.util.Calendar.PM) {
                    hasPm = true
                }
            }
            // A day with both halves gets 全天, a day with one half gets 上午 or 下午, and a day with
            // neither gets an empty label.
            val schemeText = if (hasAm && hasPm) "全天" else {
                if (hasAm) "上午"
                else if (hasPm) "下午" else ""
            }
            // Every entry in a group shares the same day, so the first entry's classDate stands
            // for the group. The earliest day seen is kept in miniDate.
            val date = simpleDateFormat.parse(it[0].classDate)!!
            if (miniDate == null) {
                miniDate = date
            } else if (date.before(miniDate)) {
                miniDate = date
            }
            mCalendar.time = date
            val schemeCalendar = createSchemeCalendar(
                mCalendar[java.util.Calendar.YEAR],
                mCalendar[java.util.Calendar.MONTH] + 1,
                mCalendar[java.util.Calendar.DAY_OF_MONTH],
                ResUtil.getColor(R.color.blue),
                schemeText
            )
            schemeMaps[schemeCalendar.toString()] = schemeCalendar
        }
        // With no schedule data, the first selection falls back to today.
        if (miniDate == null) {
            miniDate = Date(System.currentTimeMillis())
        }
        mCalendar.time = miniDate
        if (!firstSelectDone) {
            // The start is set before the scroll: the scroll's select listener rebuilds the month
            // labels, which moves mCalendar off the earliest date.
            calendar?.let {
                it.setSelectStartCalendar(mCalendar[java.util.Calendar.YEAR], mCalendar[java.util.Calendar.MONTH] + 1, mCalendar[java.util.Calendar.DAY_OF_MONTH])
            }
            calendar?.let {
                it.scrollToCalendar(mCalendar[java.util.Calendar.YEAR], mCalendar[java.util.Calendar.MONTH] + 1, mCalendar[java.util.Calendar.DAY_OF_MONTH])
            }
            firstSelectDone = true
        }
        // The marks are applied on every successful load, not only the first.
        calendar?.setSchemeDate(schemeMaps)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter created in onViewCreated.
        presenter?.detach()
    }
}
