package com.melnera.chameleonmuseum

import android.view.View
import android.content.Intent
import android.os.Parcel
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.provider.model.CourseDetailModel
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumCourseDetailPst
import com.melnera.chameleonmuseum.ui.course.SignUpCourseOrEventActivity
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.melnera.chameleonmuseum.ui.museum.MuseumStudyDetailActivity
import com.melnera.chameleonmuseum.ui.museum.ui.oneaday.CourseStudyFragment
import com.melnera.chameleonmuseum.ui.museum.ui.oneaday.CourseStudyListActivity
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseTest {
    @Before
    fun backend() { Backend.server }

    @Test
    fun listHasATabPerOpenCityAndShowsItsClasses() {
        val act = Robolectric.buildActivity(CourseStudyListActivity::class.java).setup().get()
        val tabs = act.findViewById<TabLayout>(R.id.tabs)
        idleUntil("city tabs") { tabs.tabCount == 3 }
        val venues = mapOf("北京" to setOf("城市 历史博物馆", "自然科学馆"), "上海" to setOf("现代艺术馆", "科技探索中心"),
            "杭州" to setOf("江南丝绸博物馆"))
        assertEquals(venues.keys, (0 until 3).map { tabs.getTabAt(it)!!.text.toString() }.toSet())
        val list = act.supportFragmentManager.fragments.filterIsInstance<CourseStudyFragment>().single()
        // Waits for the first tab's list to finish loading, so the switch below starts from a
        // settled list.
        idleUntil("first list") { !list.refreshLayout.isRefreshing && list.adapter.items.isNotEmpty() }
        // Picks the tab after the selected one, wrapping around: with tab 2 selected, (2 + 1) % 3
        // gives tab 0, so the city always changes.
        val tab = tabs.getTabAt((tabs.selectedTabPosition + 1) % 3)!!
        tab.select()
        idleUntil("city list") { !list.refreshLayout.isRefreshing }
        val shown = list.adapter.items.map { (it as MainListItemBean).venueName }
        assertEquals(venues[tab.text.toString()], shown.toSet())
        // A city's list holds twice as many rows as it has venues, so Shanghai's two venues give
        // four rows.
        assertEquals(2 * venues[tab.text.toString()]!!.size, shown.size)
    }

    @Test
    fun detailShowsSessionsAndSignUpNeedsLoginAndASession() {
        // The detail screen takes its item as a fastjson string in the bean extra. Course 1001 is
        // also the one loaded in the parcel test.
        val bean = MainListItemBean().apply { classId = 1001; classDate = "2030-01-01"; venueName = "城市 历史博物馆" }
        val intent = Intent(RuntimeEnvironment.getApplication(), MuseumStudyDetailActivity::class.java)
        val act = Robolectric.buildActivity(MuseumStudyDetailActivity::class.java, intent.putExtra("bean", JSON.toJSONString(bean)))
            .setup().get()
        val cells = act.findViewById<LinearLayout>(R.id.parentClass)
        idleUntil("sessions") { cells.childCount == 2 }
        assertEquals("馆藏文物三万余件，展示城市三千年的发展历程。\r\n设有青铜、陶瓷、书画三个常设展厅。", act.text(R.id.tvMuseumIntro))
        // a second refresh replaces the content blocks and the session cells
        val blocks = act.findViewById<LinearLayout>(R.id.llCourseExpend)
        assertEquals(2, blocks.childCount)
        val old = listOf(cells.getChildAt(0), cells.getChildAt(1))
        CCReactManager.invokeSafely(act, CCBundle.create("refresh").putString("bean", act.beanJson).build(), act.fragment)
        // The refresh is done once the last cell is a new view rather than one of the two kept
        // before.
        idleUntil("new sessions") { cells.childCount > 0 && cells.getChildAt(cells.childCount - 1) !in old }
        // A refresh replaces the content rather than appending to it, so both counts stay at two.
        assertEquals(listOf(2, 2), listOf(blocks.childCount, cells.childCount))
        act.findViewById<View>(R.id.btnSignUp).click()
        // With no login, sign-up opens the login screen.
        nextActivity(LoginActivity::class.java)
        seededLogin()
        // Empties Robolectric's queue of started intents, so later checks see only what the clicks
        // below start.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        act.findViewById<View>(R.id.btnSignUp).click()
        // Logged in but with no session picked, sign-up only shows this toast.
        assertEquals("请选择课程时间", lastToast())
        // The second cell is the session whose id, 1002, the extras must carry.
        cells.getChildAt(1).click()
        act.findViewById<View>(R.id.btnSignUp).click()
        val extras = nextActivity(SignUpCourseOrEventActivity::class.java).intent.extras!!
        assertEquals(listOf("1002", "101", "城市 历史博物馆"), listOf("classId", "courseId", "venueName").map { extras.getString(it) })
        // classData ends with the chosen session's start and end times.
        assertTrue(extras.getString("classData")!!.endsWith("14:00:00-16:30:00"))
    }

    @Test
    fun loadedDetailSurvivesAParcel() {
        val detail = await<CourseDetailModel> { MuseumCourseDetailPst().getCourseDetail(1001, it) }.data!!
        val parcel = Parcel.obtain()
        parcel.writeParcelable(detail, 0)
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<CourseDetailModel>(CourseDetailModel::class.java.classLoader)!!
        assertEquals("青铜器里的古代生活", back.courseTitle)
        assertEquals(detail.venueIntro, back.venueIntro)
        // The content blocks keep their order and types: text first, then image.
        assertEquals(listOf(1, 2), back.courseContent!!.map { it.type })
        parcel.recycle()
    }
}
