package com.melnera.chameleonmuseum

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnera.chameleonmuseum.ui.item.model.RestaurantItemBean
import com.melnera.chameleonmuseum.ui.restaurant.RestaurantDetailActivity
import com.melnera.chameleonmuseum.ui.restaurant.RestaurantFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    /**
     * Reading Backend.server first initializes it before any screen is built.
     */
    @Before
    fun backend() { Backend.server }

    @Test
    fun articlesTabListsArticlesAndOpensOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_course).click()
        // The tab is expected to host exactly one RestaurantFragment.
        val list = main.supportFragmentManager.fragments.filterIsInstance<RestaurantFragment>().single()
        // The list loads asynchronously, so the test waits until the adapter holds all three
        // articles.
        idleUntil("articles") { list.adapter!!.items.size == 3 }
        assertEquals(listOf("带孩子逛博物馆的五个小技巧", "本月新开特展一览", "研学课程报名须知"),
            list.adapter!!.items.map { (it as RestaurantItemBean).title })
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.click()
        // Tapping the first row must start the detail screen, where llInfCtl gets one child view
        // per content block.
        val blocks = nextActivity(RestaurantDetailActivity::class.java).findViewById<LinearLayout>(R.id.llInfCtl)
        idleUntil("article blocks") { blocks.childCount == 3 }
        assertEquals("一、出发前和孩子一起查看展厅地图。", (blocks.getChildAt(0) as TextView).text.toString())
        // The middle block is the image block, so it is shown as an ImageView rather than text.
        assertTrue(blocks.getChildAt(1) is ImageView)
        assertEquals("二、每次只看两三个展厅，避免疲劳。", (blocks.getChildAt(2) as TextView).text.toString())
    }
}
