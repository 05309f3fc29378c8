/*
 * Builds a two-tab pager of squad orders with a titled navigation bar.
 */
package com.melnera.chameleonmuseum.ui.order

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.ui.base.KKFragmentPagerAdapter

class SquadOrderActivity : KKCompatActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_squad_order)
        createNavigateBar("小队订单", true)
        // One squad order page per tab, in tab order.
        val fragments = listOf(SquadOrderFragment::class.java, SquadOrderFragment::class.java)
        val tabNames = listOf("进行中", "已完成")

        // The pager adapter takes fragment classes rather than instances, so both pages are
        // SquadOrderFragment.
        val adapter = KKFragmentPagerAdapter(supportFragmentManager, fragments)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = adapter

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Tabs are added by hand in tabNames order, so the pager and the tabs line up only while
        // fragments and tabNames have the same length and order.
        for (tabName in tabNames) {
            val t = tabLayout.newTab()
            t.setText(tabName)
            tabLayout.addTab(t)
        }
        // Tabs and pages follow each other.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

}
