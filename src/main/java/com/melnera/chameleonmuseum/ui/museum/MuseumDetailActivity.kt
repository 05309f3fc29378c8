/*
 * Shows one museum's details in three fragment tabs and fills them from a single network request.
 * onCreate wires the pager and tabs, shows a cancellable wait dialog, then asks MuseumDetailPst
 * for the detail of the intent's "id", with the activity as the callback. onResult closes the
 * dialog and pushes the data into each attached fragment that implements CCReactCall. The
 * presenter is detached in onDestroy.
 */
package com.melnera.chameleonmuseum.ui.museum

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.MuseumDetailModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumDetailPst
import com.melnera.chameleonmuseum.ui.base.initTitleBarRes
import com.melnera.chameleonmuseum.ui.museum.ui.main.AliasFragment
import com.melnera.chameleonmuseum.ui.museum.ui.main.CourseFragment
import com.melnera.chameleonmuseum.ui.museum.ui.main.IntroduceFragment
import com.melnera.chameleonmuseum.ui.museum.ui.main.SectionsPagerAdapter
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.widgets.dialog.NetWaitDialog

class MuseumDetailActivity : KKCompatActivity(), Callback<BaseModel<MuseumDetailModel>> {

    lateinit var presenter: MuseumDetailPst
    var loadingDialog: NetWaitDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_museum_detail)
        val classList = listOf(
            IntroduceFragment::class.java,
            AliasFragment::class.java,
            CourseFragment::class.java
        )
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager, classList)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        sectionsPagerAdapter.arguments = intent?.extras
        // There are three pages, and a limit of 2 keeps every page alive from any position. From
        // page 0, pages 1 and 2 are both within reach. So all three fragments are in the fragment
        // manager when onResult forwards the detail.
        viewPager.offscreenPageLimit = 2
        val tabs: TabLayout = findViewById(R.id.tabs)
        initTitleBarRes(R.string.title_museum_detail, true)
        tabs.setupWithViewPager(viewPager)

        presenter = MuseumDetailPst()
        loadingDialog = NetWaitDialog.replaceAndShow(loadingDialog, this)
        loadingDialog?.setCancelFlags(true, true)
        // If the intent has no extras, or no "id" extra, the id is 0, and that id is still sent to
        // the presenter.
        val id = intent?.extras?.getInt("id") ?: 0
        presenter.getDetail(id,this)
    }

    override fun onResult(t: BaseModel<MuseumDetailModel>) {
        NetWaitDialog.dismissSafely(loadingDialog)
        // Only fragments already added get the detail. Each one gets the action "getDetail" with
        // the parcelable detail and the id read again from the intent, which is null if the intent
        // has no extras.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is CCReactCall<*>) {
                val args = CCBundle.create("getDetail")
                    .putParcelable("detail", t.data)
                    .putSerializable("id", intent?.extras?.getInt("id", 0))
                    .build()
                CCReactManager.invokeSafely(this, args, fragment)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }
}
