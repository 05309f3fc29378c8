/*
 * Hosts a one-page pager of CourseStudyFragment and fills the tab bar with city names from
 * CourseCommonPst.getCourseCities. Each tab name maps to a city id in cityIdByTab. Selecting a tab
 * posts a refresh event over EventBus carrying that id, and the fragment reloads with it, so the
 * tabs filter one list instead of switching pages.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.oneaday

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.CourseCommonPst
import com.melnera.chameleonmuseum.ui.base.initTitleBarRes
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.ui.base.KKFragmentPagerAdapter
import org.greenrobot.eventbus.EventBus

class CourseStudyListActivity : KKCompatActivity() {

    lateinit var pagerAdapter : KKFragmentPagerAdapter

    lateinit var coursePst: CourseCommonPst

    /**
     * Tab text to city id, filled only by the getCourseCities reply and empty until then.
     */
    val cityIdByTab: MutableMap<String, String> = linkedMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_museum_course_study)
        initTitleBarRes(R.string.main_title_museum_one_day, true)

        // Only one fragment class is paged, and the tabs are not bound to the pager, so a city
        // change reloads that single list.
        pagerAdapter = KKFragmentPagerAdapter(supportFragmentManager, listOf(
            CourseStudyFragment::class.java
        ))

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter

        setupTabs()
    }

    fun setupTabs() {
        coursePst = CourseCommonPst()
        coursePst.getCourseCities(object: Callback<Any?> {
            override fun onResult(p: Any?) {
                // Narrows the untyped reply to a map of tab label to city id.
                onResult(p as Map<String, String>?);
            }
            fun onResult(t: Map<String, String>?) {
                // A null reply leaves the tab bar and the map unchanged.
                if (t != null) {
                    val tabs = findViewById<TabLayout>(R.id.tabs);
                    // Clearing first means a repeated reply rebuilds the lookup from the latest
                    // map.
                    cityIdByTab.clear()
                    for (key in t.keys) {
                        val cityId = t[key] ?: ""
                        // keyed by tab text so the selected tab can find its city id
                        cityIdByTab[key] = cityId
                        val tab = tabs.newTab()
                        tab.text = key
                        tabs.addTab(tab)
                    }
                }
            }
        })

        // Only a selection sends an event; reselecting the current tab does nothing, so it does
        // not reload.
        findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Example: selecting a tab whose text is absent from the map posts an empty
                // cityId, which the fragment ignores, keeping its previous city.
                val tabText = tab?.text.toString()
                EventBus.getDefault().post(
                    CCBundle.create("refresh")
                    .putString("cityId", cityIdByTab[tabText] ?: "")
                    .build())
            }

        });
    }

    override fun onDestroy() {
        super.onDestroy()
        coursePst.detach();
    }
}
