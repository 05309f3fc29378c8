/*
 * Shows one course's detail page and lets the user pick a class session. The host calls onCall
 * with "refresh" and a JSON item. handleRefresh parses that item, draws what it already knows,
 * then asks the presenter for the course detail. When the detail arrives, the page is redrawn and
 * price, phone and time data go to the host activity; a second request then loads the class list
 * as tappable cells. The fields bean, courseDetail and selectedClass carry state between these
 * callbacks. Because the presenter is created in onCreateView and view lookups use requireView, a
 * refresh only works while the view exists.
 */
package com.melnera.chameleonmuseum.ui.museum.ui.study

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.CourseDetailModel
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.MuseumCourseDetailPst
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.course.MoreCourseListActivity
import com.melnera.chameleonmuseum.ui.item.itemview.CourseClassItemView
import com.melnera.chameleonmuseum.ui.item.model.CourseClassItemBean
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.base.DensityUtils
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.widgets.FakeBoldTextView

class MuseumStudyDetailFragment : Fragment(),CCReactCall<Any> {
    /**
     * Created in onCreateView and detached in onDestroy, so onCall or onDestroy before
     * onCreateView would throw on this uninitialized lateinit property.
     */
    lateinit var courseDetailPst: MuseumCourseDetailPst
    private var bean: MainListItemBean? = null

    /**
     * Only the "refresh" action does anything; handleRefresh ignores every other action.
     */
    override fun onCall(action: String?, bundle: Bundle?) = handleRefresh(action,bundle)

    /**
     * Set only when the hosting activity implements CCReactCall; otherwise it stays null and is
     * still handed to invokeSafely.
     */
    private var reactCall: CCReactCall<Context>? = null

    /**
     * Null until the first detail response arrives. It then keeps the last response, so a new
     * refresh first redraws with the previous course's detail.
     */
    private var courseDetail: BaseModel<CourseDetailModel>? = null

    /**
     * The cell the user last tapped, read back by getSelectedClassBean.
     */
    private var selectedClass: CourseClassItemView? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = run {
        courseDetailPst= MuseumCourseDetailPst()
        // The view is inflated with a null parent, so the layout_ attributes on the root of the
        // layout file are not applied.
        inflater.inflate(R.layout.fragment_museum_study_detail, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(activity is CCReactCall<*>){
            reactCall= activity as CCReactCall<Context>
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews(){
        view?.findViewById<ImageView>(R.id.ivMuseumPhoto)?.layoutParams?.apply {
            // Gives the cover a 16:9 box: on a 1080 px wide screen, 1080 * 9 / 16 is 607 with
            // integer division. The params are assigned back so the new height is laid out.
            height= DensityUtils.getScreenWidth(context) * 9 / 16
            requireView().findViewById<ImageView>(R.id.ivMuseumPhoto).layoutParams=this
        }

        requireView().findViewById<TextView>(R.id.tvMoreCourses).setOnClickListener {
            // Does nothing before the first refresh. If the detail has not arrived yet, venueId is
            // passed as null.
            if(null != bean){
                val args= Bundler.create().put("venueId",
                    courseDetail?.data?.venueId).build()
                UI.startActivity(MoreCourseListActivity::class.java, args)
            }
        }

        // Sets the heading text shown above the class session list.
        view?.findViewById<LinearLayout>(R.id.llClassesCtl)?.findViewWithTag<TextView>("title")?.text = "选择场次"
    }

    private fun renderClassItems(list: List<CourseClassItemBean>?) {
        if (list == null) {
            return
        }
        val itemViewList: ArrayList<View> = ArrayList()
        // The cells of an earlier load are replaced.
        view?.findViewById<LinearLayout>(R.id.parentClass)?.removeAllViews()
        // One listener is shared by all cells. It marks only the tapped cell as selected,
        // remembers it, and sends a "setBottom" bundle for that class. Here priceDesc is the
        // class's raw price, not the formatted text that sendBottomBarData builds.
        val listener = View.OnClickListener { v ->
                        for (cell in itemViewList) {
                            cell.isSelected = cell == v
                        }
                        selectedClass = v as CourseClassItemView
                        val classBean = selectedClass?.getBean() as CourseClassItemBean
                        val args= CCBundle.create("setBottom")
                            .putString("priceDesc",classBean.price)
                            .putString("weekDay",classBean.weekDay)
                            .putString("classStart",classBean.classStart)
                            .putString("classEnd",classBean.classEnd)
                            .putString("classId",classBean.classId)
                            .build()
                        CCReactManager.invokeSafely(this.context,args,reactCall)
                    }
        for (value in list) {
            // context!! throws if the class list response arrives after the fragment has been
            // detached.
            val cell = CourseClassItemView(this.context!!)
            cell.dataBind(value)
            cell.setOnClickListener(listener)
            itemViewList.add(cell)
            view?.findViewById<LinearLayout>(R.id.parentClass)?.addView(cell)
        }
    }

    private fun handleRefresh(action: String?, bundle: Bundle?) {
        if ("refresh" == action) {
            // The item must parse to a non-null bean, because classId is read below with bean!!.
            bean = JSON.parseObject(
                bundle?.getString("bean"),
                MainListItemBean::class.java
            )

            // This first draw uses the new bean together with whatever courseDetail is left from
            // an earlier response.
            updateDetailViews()

            courseDetailPst.getCourseDetail(bean!!.classId, object : Callback<BaseModel<CourseDetailModel>> {
                    override fun onResult(t: BaseModel<CourseDetailModel>) {
                        courseDetail=t
                        updateDetailViews()
                        // The views are redrawn even for a failed response, but the host's bottom
                        // bar is only updated when isOK is true.
                        if(t.isOK){
                            sendBottomBarData(t)
                        }

                        // A null or empty courseId becomes "", so the value passed on the next
                        // line is never null.
                        val courseId = if(courseDetail?.data?.courseId.isNullOrEmpty()) "" else courseDetail?.data?.courseId

                        // The class list is requested only after the detail has answered, because
                        // its courseId comes from that detail.
                        courseDetailPst.getCourseClasses(courseId!!, object : Callback<BaseModel<List<CourseClassItemBean>>> {
                                override fun onResult(t: BaseModel<List<CourseClassItemBean>>) {
                                    renderClassItems(t.data)
                                }
                            })
                    }

                })
        }
    }

    private fun sendBottomBarData(t:  BaseModel<CourseDetailModel>) {
        // coursePrice is put into the resource's format string; if it is null, the format shows
        // "null".
        val price=String.format(ResUtil.getString(R.string.course_price_per_man),t.data?.coursePrice)
        val args= CCBundle.create("setBottom")
            .putString("priceDesc",price)
            .putString("price",t.data?.coursePrice)
            .putString("phone",t.data?.servicePhone)
            .putString("courseId",t.data?.courseId)
            .putString("courseTime",t.data?.openingTime.toString())
            .putString("classId",t.data?.classId)
            .putString("classEnd",t.data?.classEnd)
            .putString("classStart",t.data?.classStart)
            .build()
        CCReactManager.invokeSafely(this.context,args,reactCall)
    }

    private fun updateDetailViews(){
        if(null!=bean){
            courseDetail?.let {
                // Once detail is loaded, the bean's cover and portrait are replaced by the
                // detail's venue cover and teacher portrait.
                bean?.coverPic = it.data?.venueCover
                bean?.teacherPortrait = it.data?.teacherPortrait
            }
            // A missing URL is passed as an empty string.
            GlideUtil.loadImg(requireContext(),bean?.coverPic?:"",requireView().findViewById<ImageView>(R.id.ivMuseumPhoto))
            GlideUtil.loadImg(requireContext(),bean?.teacherPortrait?:"",requireView().findViewById<ImageView>(R.id.ivTeacherPhoto))
        }

        // The !! throws if llMuseumDesc or its "title" child cannot be found.
        view?.findViewById<LinearLayout>(R.id.llMuseumDesc)?.findViewWithTag<TextView>("title")!!.text= courseDetail?.data?.venueName
        requireView().findViewById<FakeBoldTextView>(R.id.tvTeacher)?.text = bean?.teacherName

        var venueIntro = courseDetail?.data?.venueIntro
        // Turns the literal four characters backslash, r, backslash, n in the text into a real
        // line break.
        venueIntro = venueIntro?.replace("""\\r\\n""".toRegex(),"\r\n")
        requireView().findViewById<TextView>(R.id.tvMuseumIntro)?.text = venueIntro


        // The tags are joined with "|": ["a","b"] first builds "a|b|", and the trailing bar is
        // then cut to give "a|b". No tags gives "".
        var tagString = ""
        courseDetail?.data?.venueTags?.let {
            it.forEach {
                tagString += "${it}|"
            }
        }
        if(tagString.endsWith("|")){
            val sb = StringBuffer(tagString)
            sb.deleteCharAt(tagString.length -1)
            tagString = sb.toString()
        }


        /**
         * 添加场馆地址等信息
         */
        courseDetail?.data.let {
            // When a last entry time exists, it is added in parentheses after the opening time.
            // For example "9:00-17:00" with "16:30" becomes "9:00-17:00(16:30为最后入场)".
            val lastTimetips = if(CheckUtil.isNotEmpty(it?.lastEnterTime)) "(${it?.lastEnterTime}为最后入场)" else ""
            val values = listOf<String?>(it?.venueAddr
                ,tagString
                ,it?.openDate
                ,it?.openingTime?.plus(lastTimetips))
            // Looked up by tag across the whole view. The !! throws if no view carries the tag
            // "llDotCtl".
            val llDotCtl:ViewGroup = view?.findViewWithTag<LinearLayout>("llDotCtl")!!
            var index=0
            // The values are matched to "llDotTitle" children by position: address, tags, open
            // date, opening time. More than four such children would overrun values. Rows whose value
            // is empty are hidden.
            llDotCtl.children.forEach {
                if(it.tag == "llDotTitle"){
                    it.findViewWithTag<TextView>("title")?.text=values[index]
                    it.visibility= if(CheckUtil.isEmpty(values[index])) View.GONE else View.VISIBLE
                    index++
                }
            }
        }



        // The header inside llTeacherInfo is found by its "llDotCtr" tag, and its title is set to
        // a fixed label.
        val titleInclude:ViewGroup = requireView().findViewById<LinearLayout>(R.id.llTeacherInfo).findViewWithTag("llDotCtr")
        titleInclude.findViewWithTag<TextView>("title").text="课程老师"

        /**
         * 添加讲师简介
         */
        courseDetail?.data.let {
            // Labels and values are paired by position with the "llTitleDescCtl" children. More
            // than four such children would overrun both lists. Unlike the venue rows, rows with
            // an empty value stay visible.
            val labels = listOf<String?>("老师","课程","课时","参观")
            val values = listOf<String?>(it?.teacherName,it?.courseTitle,it?.courseDuration,it?.courseVisit)
            var index=0
            requireView().findViewById<LinearLayout>(R.id.llTeacherInfo).children.forEach {
                if(it.tag == "llTitleDescCtl"){
                    it.findViewWithTag<TextView>("title").text=labels[index]
                    it.findViewWithTag<TextView>("desc").text=values[index]
                    index++
                }
            }
        }

        // The course content blocks are rebuilt on every redraw, including the first redraw before
        // any detail exists.
        addCourseContent(courseDetail)
    }

    private fun addCourseContent(detail: BaseModel<CourseDetailModel>?){
        // Each call replaces the blocks in llCourseExpend.
        requireView().findViewById<LinearLayout>(R.id.llCourseExpend).removeAllViews()
        // With no detail or no content list, the container is left empty after clearing.
        if(null != detail && null != detail.data?.courseContent){
            detail.data?.courseContent!!.forEach {
                // Blocks with a type other than 1 or 2 are skipped.
                if(it.type == 1){// text
                    val text = TextView(context)
                    text.setTextAppearance(R.style.text_style_7_black)
                    text.text = it.content
                    requireView().findViewById<LinearLayout>(R.id.llCourseExpend).addView(text)
                }else if( it.type == 2){//image
                    val image = ImageView(context)
                    image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Image blocks need non-null content, or content!! throws.
                    GlideUtil.loadImageWithRealSize(requireContext(),it.content!!,image)
                    requireView().findViewById<LinearLayout>(R.id.llCourseExpend).addView(image)
                }
            }
        }
    }


    fun getSelectedClassBean():CourseClassItemBean?{
        // The stored cell's bean is cast to CourseClassItemBean. The result is null until a cell
        // has been tapped after the latest class list render.
        return if (selectedClass != null) selectedClass?.getBean() as CourseClassItemBean else null
    }


    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached when the fragment is destroyed, not when its view is.
        courseDetailPst.detach()
    }

}
