/*
 * Hosts the app's four main tabs in a ViewPager tied to a bottom navigation bar, and keeps the
 * title bar, the checked menu item and the tracked tab position in step on every page change.
 * Tapping a nav item moves the pager, and the pager's page-change listener does all the follow-up
 * work. That includes bouncing logged-out users from tabs 2 and 3 to the login screen. It also
 * routes push-notification extras from launch and new intents, shows a one-time permission dialog,
 * and closes that dialog when it receives a "close" action through onCall.
 */
package com.melnera.chameleonmuseum

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.android.lib2.helper.Bundler
import com.zenmetor.ui.helper.PrefHelper
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnera.chameleonmuseum.provider.providerImpl.CourseCommonPst
import com.melnera.chameleonmuseum.push.PushMsgExtra
import com.melnera.chameleonmuseum.ui.base.Common
import com.melnera.chameleonmuseum.ui.base.initTitleBar
import com.melnera.chameleonmuseum.ui.home.HomeFragment
import com.melnera.chameleonmuseum.ui.course.OrderScheduleFragment
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.melnera.chameleonmuseum.ui.mine.MineFragment
import com.melnera.chameleonmuseum.ui.order.OrderListActivity
import com.melnera.chameleonmuseum.ui.restaurant.RestaurantFragment
import com.melnera.chameleonmuseum.ui.set.AndroidPermissionDialogFragment
import com.melnera.chameleonmuseum.ui.set.SettingActivity
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.ui.base.KKFragmentPagerAdapter
import com.zenmetor.ui.base.KnifePageChangeListener
import com.zenmetor.ui.base.NavigateBar
import com.zenmetor.ui.helper.CheckUtil
import org.greenrobot.eventbus.EventBus

class MainActivity : KKCompatActivity(), CCReactCall<Any> {

    private val title = "示例 · 探索课堂"
    private lateinit var titleStrings: Array<String>
    private lateinit var titleBar: NavigateBar

    var selectedMenuItem: MenuItem? = null
    private var presenter: CourseCommonPst? = null
    lateinit var viewPager: ViewPager
    private lateinit var navView: BottomNavigationView
    private lateinit var pagerAdapter: KKFragmentPagerAdapter
    /**
     * Last tab the user was allowed to stay on; selectTab reverts to it when a protected tab is
     * refused, and onResume reads it.
     */
    private var currentPosition: Int? = 0

    private var permissionDialog: AndroidPermissionDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        presenter = CourseCommonPst()
        // Presenter is created here and detached in onDestroy, so both callbacks must keep using
        // this one field.
        presenter?.getCourseCities(null)

        // Handles extras for a cold launch; onNewIntent covers the case where the activity already
        // exists.
        handlePushExtras(intent?.extras)

        navView = findViewById(R.id.nav_view)
        // A null tint list leaves the menu icons in their own colors instead of the theme tint.
        navView.itemIconTintList = null
        resizeNavIcons(navView)

        setupViewPager(navView)

        titleStrings = resources.getStringArray(R.array.main_titles)
        titleBar = initTitleBar(title)
        titleBar.setOnOperateClickListener(object : NavigateBar.OnOperateClickListener {
            override fun onOperateClick(view: View) {
                when (currentPosition) {
                    2 -> {
                        EventBus.getDefault().post("showFilter")
                    }
                    3 -> {
                        UI.startActivity(SettingActivity::class.java)
                    }
                }
            }
        })
        showPermissionDialogIfFirstOpen()
    }

    private fun showPermissionDialogIfFirstOpen() {
        val isFirst = PrefHelper.getString("user_first_open")
        // An empty preference means first launch. The marker is written right after show, so the
        // dialog appears at most once even if it is never closed.
        if (CheckUtil.isEmpty(isFirst)) {
            permissionDialog = AndroidPermissionDialogFragment()
            // Not cancelable by back press or outside touch; handleEvent dismisses it on the
            // "close" action.
            permissionDialog?.setCancelFlags(false, false)
            permissionDialog!!.show(supportFragmentManager,"permissions")
            PrefHelper.putString("user_first_open","not_first")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handlePushExtras(intent?.extras)
    }

    private fun handlePushExtras(extras: Bundle?) {
        val jPushExtra = extras?.getString("jPushExtra")
        if (CheckUtil.isNotEmpty(jPushExtra)) {
            val pushExtra = JSON.parseObject(jPushExtra, PushMsgExtra::class.java)
            val secondValue = pushExtra.secondValue
            // Only secondValue 2 is acted on: it opens the order list with firstValue as its
            // "index"; other values are ignored.
            when (secondValue) {
                2 -> {
                    UI.startActivity(OrderListActivity::class.java, Bundler.create().apply { put("index", pushExtra.firstValue) }.build())
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If the user logged out while on tab 3, go back to home; the resulting page change resets
        // currentPosition to 0.
        if (!Common.isLoggedIn()) {
            if (currentPosition == 3) {
                viewPager.setCurrentItem(0)
            }
        }
    }

    private fun resizeNavIcons(navigation: BottomNavigationView) {
        // Assumes the nav view's first child is its menu view, and that each item holds a view
        // with id icon.
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val iconView = menuView.getChildAt(i).findViewById<View>(R.id.icon)
            val layoutParams = iconView.layoutParams as ViewGroup.MarginLayoutParams
            val displayMetrics = resources.displayMetrics
            // Converts 16dp to pixels for the current density, e.g. 16 × 2.0 = 32 px on a
            // density-2 screen.
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, displayMetrics).toInt()
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, displayMetrics).toInt()
            iconView.layoutParams = layoutParams
        }
    }

    private fun setupViewPager(navView: BottomNavigationView) {
        var fragmentClassesList = listOf(
            HomeFragment::class.java,
            RestaurantFragment::class.java,
            OrderScheduleFragment::class.java,
            MineFragment::class.java
        )
        viewPager = findViewById(R.id.nav_host_viewPager)
        pagerAdapter = KKFragmentPagerAdapter(supportFragmentManager, fragmentClassesList)
        viewPager.adapter = pagerAdapter
        // With 4 tabs the limit is 3, so every fragment stays alive while the user switches tabs.
        viewPager.offscreenPageLimit = fragmentClassesList.size - 1
        viewPager.addOnPageChangeListener(object : KnifePageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Menu check state is managed here by hand because the nav listener returns false
                // and never checks items itself.
                selectedMenuItem?.setChecked(false)
                selectedMenuItem = navView.menu.getItem(position)
                selectedMenuItem?.setChecked(true)
                updateTitleBar(position)
                selectTab(position)
            }
        })
        navView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                val itemId = item.itemId
                // Menu ids are mapped to pager indices by insertion order: home 0, course 1, order
                // 2, my 3. An unknown id would give -1.
                val indexOf = setOf(
                    R.id.navigation_home,
                    R.id.navigation_course,
                    R.id.navigation_order,
                    R.id.navigation_my
                ).indexOf(itemId)

                viewPager.setCurrentItem(indexOf)
                selectedMenuItem = item
                // Returning false leaves the item unchecked for now; the pager's onPageSelected
                // checks it once the page changes.
                return false
            }
        })
    }

    // Tabs 2 and 3 need a logged-in user; otherwise stay on the previous tab and open login
    private fun selectTab(position: Int) {
        when {
            !Common.isLoggedIn() && listOf(2, 3).contains(position) -> {
                // Jumps back with no animation; this selects the old page again, which reruns
                // onPageSelected to restore the title and checked item.
                viewPager.setCurrentItem(currentPosition!!,false)
                val intent = Intent(this, LoginActivity::class.java)
                // Request code 10010 is matched in onActivityResult.
                startActivityForResult(intent, 10010)
            }
            else -> currentPosition = position
        }
    }

    private fun updateTitleBar(position: Int) {
        val titleName = when (position) {
            // Tab 0 shows the fixed title; other tabs index titleStrings, so main_titles needs at
            // least four entries.
            0 -> title
            else -> titleStrings[position]
        }
        titleBar.setCenterTitle(titleName)
        // Only tabs 2 and 3 get an operate icon, matching the cases handled in onOperateClick.
        val icon = when (position) {
            2 -> R.mipmap.icon_schedule
            3 -> R.mipmap.icon_setting
            else -> 0
        }
        titleBar.setOperateIcon(icon)
    }


    override fun onCall(action: String?, bundle: Bundle?): Any {
        return handleEvent(action, bundle)
    }

    private fun handleEvent(action: String?, bundle: Bundle?): Activity {
        when (action) {
            "close" -> {
                permissionDialog?.dismiss()
            }
        }
        // Always returns the activity itself, whatever the action.
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10010 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful login always opens tab 3, even if tab 2 was the one refused;
                    // currentPosition is updated through onPageSelected.
                    viewPager.setCurrentItem(3)
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        presenter?.detach()
    }
}
