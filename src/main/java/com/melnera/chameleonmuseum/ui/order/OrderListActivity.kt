/*
 * Shows three order lists in a tabbed ViewPager, one fragment class per page, with page titles
 * taken from statusLabels by position. An optional index extra picks the starting page.
 */
package com.melnera.chameleonmuseum.ui.order

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.ui.base.KKFragmentPagerAdapter

class OrderListActivity : KKCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        createNavigateBar("研学订单", true)

        // The order of these classes must match statusLabels, since titles are looked up by the
        // same position.
        val adapter = OrderListAdapter(supportFragmentManager, listOf(
            UnPayFragment::class.java,
            PayedFragment::class.java,
            FinishedOrderFragment::class.java
        ))

        val viewPager = this.findViewById<ViewPager>(R.id.view_pager)!!;
        viewPager.adapter = adapter
        val tabLayout = this.findViewById<TabLayout>(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager)

        // getInt returns 0 when the key is missing, so index is null only when there is no intent
        // or no extras.
        val index: Int? = intent?.extras?.getInt("index")
        if (index != null) {
            // false skips the scroll animation, so the page opens directly on the chosen tab.
            viewPager.setCurrentItem(index, false);
        }
    }

    class OrderListAdapter : KKFragmentPagerAdapter {
        constructor(fm: FragmentManager, fragments: List<Class<out Any>>) : super(fm, fragments) {

        }

        override fun getPageTitle(position: Int): CharSequence {
            // Positions run 0 to 2, matching the three labels; adding a page needs a matching
            // label too.
            return OrderListActivity.statusLabels[position]
        }
    }

    companion object {
        val statusLabels: List<String> = listOf("未支付", "已支付", "已经完成")
    }
}
