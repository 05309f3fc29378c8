/*
 * Robolectric tests of the museum screens against Backend.server. The museum list is narrowed by
 * the city, order and type spinners, and its first row opens a venue. The venue detail shows its
 * introduction, contact and service info, a course list and an image album. names() wraps each
 * filter change between waits for refreshing to stop, and reads back the venue names in order. A
 * last case calls MuseumCoursePs directly to see how a reply without course data is handled.
 */
package com.melnera.chameleonmuseum

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.melnera.chameleonmuseum.provider.model.ImageZoomModel
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumCoursePs
import com.melnera.chameleonmuseum.ui.image.ImagesZoomShowActivity
import com.melnera.chameleonmuseum.ui.item.itemview.EmptyItemView
import com.melnera.chameleonmuseum.ui.item.model.CourseItemBean
import com.melnera.chameleonmuseum.ui.item.model.MuseumItemBean
import com.melnera.chameleonmuseum.ui.museum.MuseumDetailActivity
import com.melnera.chameleonmuseum.ui.museum.MuseumListActivity
import com.melnera.chameleonmuseum.ui.museum.MuseumListFragment
import com.melnera.chameleonmuseum.ui.museum.ui.main.AliasFragment
import com.melnera.chameleonmuseum.ui.museum.ui.main.CourseFragment
import com.melnera.chameleonmuseum.ui.museum.ui.main.IntroduceFragment
import com.zenmetor.recyceler.KKRecyclerFragment
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MuseumTest {
    @Before
    fun backend() { Backend.server }

    private val KKRecyclerFragment.items get() = (recyclerView.adapter as KKRecyclerAdapter).items

    /**
     * Waits for any running refresh, applies the change, waits again, then maps each item to its
     * MuseumItemBean name, giving null for any other row such as the empty tip.
     */
    private fun MuseumListFragment.names(after: () -> Unit): List<String?> {
        idleUntil("list settled") { !refreshLayout.isRefreshing }
        after()
        idleUntil("filtered list") { !refreshLayout.isRefreshing }
        return items.map { (it as? MuseumItemBean)?.name }
    }

    @Test
    fun listFiltersAndOpensVenue() {
        val act = Robolectric.buildActivity(MuseumListActivity::class.java).setup().get()
        val list = act.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as MuseumListFragment
        val city = act.findViewById<Spinner>(R.id.asCity)
        idleUntil("cities") { city.adapter?.count == 3 }
        // The city is looked up by its value because its position among the three entries is not
        // fixed.
        val shanghai = (0 until 3).first { city.adapter.getItem(it) == "上海" }
        assertEquals(listOf("现代艺术馆", "科技探索中心"), list.names { city.setSelection(shanghai) })
        // Filter index 1 reverses the order of the two Shanghai venues.
        assertEquals(listOf("科技探索中心", "现代艺术馆"), list.names { act.findViewById<Spinner>(R.id.asFilter).setSelection(1) })
        val types = act.findViewById<Spinner>(R.id.asTypes)
        assertEquals(listOf("现代艺术馆"), list.names { types.setSelection(2) })
        // Type index 3 matches no venue, so the list holds one non-museum row, shown by an
        // EmptyItemView with the list_empty text.
        assertEquals(listOf(null), list.names { types.setSelection(3) })
        val empty = list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView as? EmptyItemView
        assertEquals(act.getString(R.string.list_empty), empty?.findViewById<TextView>(R.id.tvTips)?.text.toString())
        // Type 0 brings both venues back in the reversed order, and tapping the first row opens
        // MuseumDetailActivity with id 4.
        assertEquals(listOf("科技探索中心", "现代艺术馆"), list.names { types.setSelection(0) })
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.click()
        assertEquals(4, nextActivity(MuseumDetailActivity::class.java).intent.getIntExtra("id", 0))
    }

    @Test
    fun detailShowsIntroAlbumAndCourses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MuseumDetailActivity::class.java).putExtra("id", 1)
        val act = Robolectric.buildActivity(MuseumDetailActivity::class.java, intent).setup().get()
        idleUntil("intro") { act.text(R.id.tvMuseumDesc).startsWith("馆藏文物三万余件") }
        // The phone number is the child tagged desc inside the llTitleDescCtl row of the contact
        // block.
        val contact = act.findViewById<LinearLayout>(R.id.llContactInfo).findViewWithTag<LinearLayout>("llTitleDescCtl")
        assertEquals("010-00000001", contact.findViewWithTag<TextView>("desc").text.toString())
        // Reads the text of the last child of a container, which must be a TextView.
        fun last(id: Int) = act.findViewById<LinearLayout>(id).let { (it.getChildAt(it.childCount - 1) as TextView).text.toString() }
        assertEquals(listOf("有文创商店", "一层咖啡厅"), listOf(last(R.id.llShoppingInfoCtl), last(R.id.llRestaurantCtl)))
        val fragments = act.supportFragmentManager.fragments
        val courses = fragments.filterIsInstance<CourseFragment>().single()
        idleUntil("courses") { courses.items.size == 2 }
        assertEquals(listOf("青铜器里的古代生活", "小小书画鉴赏家"), courses.items.map { (it as CourseItemBean).courseTitle })
        val album = fragments.filterIsInstance<AliasFragment>().single()
        idleUntil("album") { album.items.size == 3 }
        // the first row of the grid has twice the spacing on top
        val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, act.resources.displayMetrics).toInt()
        val first = album.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(2 * spacing, album.recyclerView.layoutManager!!.getTopDecorationHeight(first))
        // Tapping an album image opens ImagesZoomShowActivity with the whole album of three images
        // in its list extra.
        album.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.click()
        val viewer = nextActivity(ImagesZoomShowActivity::class.java)
        assertEquals(3, viewer.intent.getParcelableArrayListExtra<ImageZoomModel>("list")!!.size)
        assertEquals("陶瓷展厅", viewer.text(R.id.tvDescription))
        // a detail sent before the introduction's view exists is not bound
        assertNull(IntroduceFragment().onCall("getDetail", Bundle()))
    }

    @Test
    fun venueAnsweredWithoutACourseListHasAnEmptyPage() {
        // With a data:null reply the provider's page must still report OK and hold null data
        // rather than a failure.
        val page = withAnswer("""{"code":"0000","msg":"ok","data":null}""") {
            await<List<CourseItemBean>> { MuseumCoursePs().getCourses(1, true, it) }
        }
        assertTrue(page.isOK)
        assertNull(page.data)
    }
}
