/*
 * Shows the detail screen for one museum study course and starts sign-up for it. onCreate reads a
 * JSON "bean" extra, parses it into a MainListItemBean, then initView builds the title bar, finds
 * the embedded MuseumStudyDetailFragment, hands it a "refresh" CCBundle carrying the same JSON,
 * and wires the bottom bar and sign-up button. Callers push price, course, class, schedule and
 * phone values in later through onCall with action "setBottom", which fills the activity's fields.
 * onClick reads those fields together with the parsed bean and the fragment's selected class, so
 * the sign-up screen only gets real values after a "setBottom" call has arrived.
 */
package com.melnera.chameleonmuseum.ui.museum

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.alibaba.fastjson.JSON
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.ui.base.AddUtil
import com.melnera.chameleonmuseum.ui.base.Common
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.course.SignUpCourseOrEventActivity
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.melnera.chameleonmuseum.ui.museum.ui.study.MuseumStudyDetailFragment
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.helper.CheckUtil

class MuseumStudyDetailActivity : KKCompatActivity(), CCReactCall<Any>,
    View.OnClickListener {
    var bean: MainListItemBean? = null
    var beanJson: String? = null
    var price: String? = null
    var courseId: String? = null
    var weekDay: String? = null
    var classId: String? = null
    var phone: String? = null
    var classStart: String? = null
    var classEnd: String? = null
    var fragment: MuseumStudyDetailFragment? = null
    /**
     * Parallel to bottomTitles, indexed by a container's position among the "llITContainer"
     * children of llBottomCtl; a third tagged container would index past both arrays.
     */
    val bottomIcons = arrayOf<Int>(R.mipmap.icon_service, 0)
    /**
     * A value of 0 means the slot gets no text and no click listener, so only slot 0 reacts to
     * taps.
     */
    val bottomTitles = arrayOf<Int>(R.string.title_service, 0)

    /**
     * Every action is routed to applyBottomBundle, and the activity itself is returned whatever
     * the action was.
     */
    override fun onCall(action: String?, bundle: Bundle?): Any {
        applyBottomBundle(action, bundle)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_museum_study_detail)
        // With a missing or empty extra, bean stays null while beanJson is still forwarded to the
        // fragment in initView.
        beanJson = intent?.getStringExtra("bean")
        if (CheckUtil.isNotEmpty(beanJson)) {
            bean = JSON.parseObject(beanJson, MainListItemBean::class.java)
        }
        initView()
    }

    fun initView() {
        val title: String = getString(R.string.title_museum_study_detail)
        createNavigateBar(title, true)
        // Null when no MuseumStudyDetailFragment sits at R.id.fragment; onClick then treats the
        // class as not selected.
        fragment = this.supportFragmentManager.findFragmentById(R.id.fragment) as MuseumStudyDetailFragment?
        setupBottomButtons()
        // The fragment receives the raw JSON string, not the parsed bean.
        val bundle: CCBundle = CCBundle.create("refresh")
        bundle.putString("bean", beanJson)
        CCReactManager.invokeSafely(this, bundle.build(), fragment)

        findViewById<View>(R.id.btnSignUp).setOnClickListener(this)
    }

    fun setupBottomButtons() {
        val bottomIconClickListener: View.OnClickListener = View.OnClickListener { view ->
            // The tag holds the button's position in the bottom bar
            val index = view.getTag(R.id.tag_index)
            if (index == 0) {
                // phone comes only from a "setBottom" call; until one arrives, tapping the service
                // button shows the placeholder toast.
                if (CheckUtil.isNotEmpty(phone)) {
                    AddUtil.dialPhone(phone ?: "")
                } else {
                    UI.toast(ResUtil.getString(R.string.waiting_for_development))
                }
            } else if (index == 1) {
                UI.toast(ResUtil.getString(R.string.waiting_for_development))
            }
        }
        // Counts only tagged containers, so other children of llBottomCtl do not shift the button
        // positions.
        var buttonIndex = 0
        val llBottomCtl: LinearLayout = findViewById(R.id.llBottomCtl)
        for (v in llBottomCtl.children) {
            if ("llITContainer" == v.getTag()) {
                val textView = v.findViewWithTag<TextView>("text")
                val imageView = v.findViewWithTag<ImageView>("image")
                if (bottomTitles[buttonIndex] > 0 && textView != null) {
                    textView.setText(bottomTitles[buttonIndex])
                }
                if (imageView != null) {
                    imageView.setImageResource(bottomIcons[buttonIndex])
                }
                // The index tag is set even on slots without a listener, keeping positions stable.
                v.setTag(R.id.tag_index, buttonIndex)
                if (bottomTitles[buttonIndex] > 0) {
                    v.setOnClickListener(bottomIconClickListener)
                }
                buttonIndex++
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun applyBottomBundle(action: String?, bundle: Bundle?): Context {
        // Other actions leave all fields untouched.
        if ("setBottom" == action) {
            val price: String? = bundle?.getString("price")
            // price, courseId and classId change only when the new value is non-empty, so an empty
            // or missing value keeps the previous one.
            if (CheckUtil.isNotEmpty(price)) {
                this.price = price
            }
            val courseId: String? = bundle?.getString("courseId")
            if (CheckUtil.isNotEmpty(courseId)) {
                this.courseId = courseId
            }
            val classId: String? = bundle?.getString("classId")
            if (CheckUtil.isNotEmpty(classId)) {
                this.classId = classId
            }
            val weekDay: String? = bundle?.getString("weekDay")
            // weekDay, classStart and classEnd are replaced by any non-null value, including an
            // empty string.
            if (weekDay != null) {
                this.weekDay = weekDay
            }
            val classStart: String? = bundle?.getString("classStart")
            if (classStart != null) {
                this.classStart = classStart
            }
            val classEnd: String? = bundle?.getString("classEnd")
            if (classEnd != null) {
                this.classEnd = classEnd
            }
            // phone is always overwritten: a second "setBottom" without "phone" keeps the earlier
            // price but sets phone back to null.
            this.phone = bundle?.getString("phone")
        }
        return this
    }

    /**
     * A null view throws here through the !! operator.
     */
    override fun onClick(view: View?) {
        if (view!!.id == R.id.btnSignUp) {
            // The login check runs before the class check, so a user who is not logged in is sent
            // to LoginActivity even if no class is selected.
            if (!Common.isLoggedIn()) {
                UI.startActivity(LoginActivity::class.java)
                return
            }
            if (fragment?.getSelectedClassBean() == null) {
                UI.toast("请选择课程时间")
                return
            }
            val bundler = Bundler.create()
            bundler.putString("price", price)
            bundler.putString("venueName", bean?.venueName)
            bundler.putString("courseId", courseId)
            bundler.putString("address", bean!!.address)
            bundler.putString("classId", classId)
            // Joins the bean's class date with the schedule fields, e.g. weekDay "Mon", classStart
            // "9:00", classEnd "10:30" give "<classDate> Mon 9:00-10:30"; fields never set by
            // "setBottom" appear as "null".
            bundler.putString("classData", "${bean!!.classDate} $weekDay $classStart-$classEnd")
            UI.startActivity(SignUpCourseOrEventActivity::class.java, bundler.build())
        }
    }
}
