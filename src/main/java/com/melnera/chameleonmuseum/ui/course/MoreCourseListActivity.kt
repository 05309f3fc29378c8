/*
 * Shows the course list for one venue. onCreate inflates the layout and adds a navigation bar with
 * back enabled. It then finds the embedded CourseFragment and sends it a "getDetail" call whose
 * "id" is the venueId intent extra converted by Numb.parseInt.
 */
package com.melnera.chameleonmuseum.ui.course

import android.os.Bundle
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.museum.ui.main.CourseFragment
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.base.Numb

class MoreCourseListActivity : KKCompatActivity() {

    var courseFragment: CourseFragment? = null
    var venueId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_course_list)
        createNavigateBar("\u7814\u5b66\u8bfe\u7a0b",true)
        // The safe-typed cast yields null when no fragment has this id, but throws
        // ClassCastException if the fragment is of another type.
        courseFragment = supportFragmentManager.findFragmentById(R.id.fragment) as CourseFragment?
        venueId = intent?.getStringExtra("venueId")

        val bundle = CCBundle.create("getDetail")
        bundle.putInt("id", Numb.parseInt(venueId))
        CCReactManager.invokeSafely(this,bundle.build(),courseFragment)


    }
}
