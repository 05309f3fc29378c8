/*
 * Robolectric tests of the home feed in HomeFragment against Backend.server: a MainListHeader
 * banner row followed by course rows, taps that open detail and list screens, and paging with
 * refresh. home() builds MainActivity and returns once refreshing has stopped and the feed holds
 * more than the header row. Paging is followed through the HomepageCoursePst kept in the
 * fragment's private baseProvider field, whose indicator value is compared with the item count at
 * each step.
 */
package com.melnera.chameleonmuseum

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.provider.providerImpl.HomepageCoursePst
import com.melnera.chameleonmuseum.ui.home.HomeFragment
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.item.model.MainListHeader
import com.melnera.chameleonmuseum.ui.museum.MuseumListActivity
import com.melnera.chameleonmuseum.ui.museum.MuseumStudyDetailActivity
import com.melnera.chameleonmuseum.ui.museum.ui.oneaday.CourseStudyListActivity
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.zenmetor.ui.widgets.BGABanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun backend() { Backend.server }

    private fun home(): HomeFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        idleUntil("home feed") { !home.refreshLayout.isRefreshing && home.items.size > 1 }
        return home
    }

    private val HomeFragment.items get() = (recyclerView.adapter as KKRecyclerAdapter).items

    /**
     * Throws if row i has no bound view holder, so rows off screen are scrolled into view first.
     */
    private fun HomeFragment.row(i: Int) = recyclerView.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun feedShowsBannerAndCoursesAndOpensScreens() {
        val home = home()
        assertTrue(home.items[0] is MainListHeader)
        val header = home.row(0)
        // The banner's first child is taken as its ViewPager, and the wait ends once the first
        // page's ImageView holds a drawable.
        val pager = header.findViewById<BGABanner>(R.id.banner).getChildAt(0) as ViewPager
        idleUntil("banner image") { (pager.getChildAt(0) as? ImageView)?.drawable != null }
        assertEquals("城市 历史博物馆", home.row(1).findViewById<TextView>(R.id.tvMuseumName).text.toString())
        assertEquals("王老师", home.row(1).findViewById<TextView>(R.id.tvConnect).text.toString())
        home.row(1).click()
        // a second tap at once is let through only after the throttle's time
        home.row(1).click()
        // Exactly one MuseumStudyDetailActivity must start for the two taps, and its bean extra is
        // JSON carrying the tapped course's classId.
        val bean = nextActivity(MuseumStudyDetailActivity::class.java).intent.getStringExtra("bean")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals(1001, JSON.parseObject(bean).getIntValue("classId"))
        // The header's entries are found by the view tags 0 and 1.
        header.findViewWithTag<View>(0).click()
        nextActivity(MuseumListActivity::class.java)
        header.findViewWithTag<View>(1).click()
        nextActivity(CourseStudyListActivity::class.java)
        // a class at 14:00 is an afternoon class
        val at = home.items.indexOfFirst { (it as? MainListItemBean)?.classStart == "14:00:00" }
        home.recyclerView.scrollToPosition(at)
        // The row must be bound after the scroll before its time text can be read.
        settle("afternoon row") { home.recyclerView.findViewHolderForAdapterPosition(at) != null }
        assertTrue(home.row(at).findViewById<TextView>(R.id.tvTime).text.endsWith("下午"))
    }

    @Test
    fun pagingAppendsStopsAtTheEndAndRefreshResets() {
        val home = home()
        // baseProvider is private, so it is read by reflection.
        val field = HomeFragment::class.java.getDeclaredField("baseProvider").apply { isAccessible = true }
        val indicator = (field.get(home) as HomepageCoursePst).indicator
        // After the first page there are 11 items and the indicator stands at 2; the second page
        // adds 2 rows, giving 13 items with the indicator at 3.
        assertEquals(listOf(11, 2), listOf(home.items.size, indicator.value))
        home.recyclerView.scrollBy(0, 100000)
        idleUntil("page 2") { home.items.size == 13 }
        assertEquals(3, indicator.value)
        // Scrolling back up and down again asks for one more page; the server has none, so
        // no_more_data is toasted and both counts stay at 13 and 3.
        home.recyclerView.scrollBy(0, -100000)
        home.recyclerView.scrollBy(0, 100000)
        idleUntil("end of list") { lastToast() == home.getString(R.string.no_more_data) }
        assertEquals(listOf(13, 3), listOf(home.items.size, indicator.value))
        // With gist.baseUrl set to a gone/ path the refresh is expected to fail with HTTP 404, as
        // asserted below; the finally block restores the URL even if the wait throws.
        System.setProperty("gist.baseUrl", Backend.server.baseUrl() + "gone/")
        try {
            home.refreshLayout.beginRefreshing()
            idleUntil("failed refresh") { !home.refreshLayout.isRefreshing }
        } finally {
            System.setProperty("gist.baseUrl", Backend.server.baseUrl())
        }
        // A failed refresh leaves the 13 items in place.
        assertEquals(listOf("HTTP 404 Not Found", 13), listOf(lastToast(), home.items.size))
        home.refreshLayout.beginRefreshing()
        idleUntil("refresh") { !home.refreshLayout.isRefreshing }
        // A successful refresh goes back to the first page, with 11 items and the indicator at 2.
        assertEquals(listOf(11, 2), listOf(home.items.size, indicator.value))
    }
}
