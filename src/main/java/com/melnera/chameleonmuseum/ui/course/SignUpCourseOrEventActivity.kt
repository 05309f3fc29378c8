/*
 * Runs the sign-up screen for a class. onCreate loads the class apply detail through OrderPst
 * using the "classId" extra, stores it in classDetail, and then calls initViews to fill the info
 * rows, member lists, rule links, capacity bar and total from that detail and from intent extras.
 * A tap on the bottom button reaches onClick, which checks the selected children and the WeChat
 * id, generates an order and opens PayActivity for a result. onActivityResult either closes the
 * screen and opens the order list, or reloads the detail after a child is added and runs initViews
 * again. When onCall receives "calculate", the total is rebuilt from the current selections.
 */
package com.melnera.chameleonmuseum.ui.course

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.GistService
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.GenerateOrderModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.OrderPst
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.getTextContent
import com.melnera.chameleonmuseum.ui.base.hideWaiting
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.base.showWaiting
import com.melnera.chameleonmuseum.ui.base.WebActivity
import com.melnera.chameleonmuseum.ui.family.EditChildActivity
import com.melnera.chameleonmuseum.ui.item.itemview.CourseMembersItemView
import com.melnera.chameleonmuseum.ui.item.model.ClassApplyDetailModel
import com.melnera.chameleonmuseum.ui.order.OrderListActivity
import com.melnera.chameleonmuseum.ui.order.PayActivity
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.ui.base.DensityUtils
import com.zenmetor.ui.base.Numb
import com.zenmetor.ui.helper.CheckUtil

/**
 * 报名
 */
class SignUpCourseOrEventActivity : KKCompatActivity(), View.OnClickListener, CCReactCall<Any> {
    /**
     * Created in onCreate before any request is made, and detached in onDestroy.
     */
    private lateinit var orderPst: OrderPst
    /**
     * Stays null until the first detail response arrives. initViews and the binders read it with
     * safe calls, so a null detail leaves rows empty and shows the add-child link.
     */
    private var classDetail: ClassApplyDetailModel? = null
    /**
     * Holds the current layout listener so that a later initViews can remove it before registering
     * a new one.
     */
    private var scrollListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_course_or_event)
        createNavigateBar("报名", true)
        orderPst = OrderPst()
        showWaiting()
        // The "classId" extra must be present. onActivityResult reads the same key again when it
        // reloads the detail.
        val classId = intent?.getStringExtra("classId")!!
        orderPst.getCourseApplyDetail(classId, object :
            Callback<BaseModel<ClassApplyDetailModel>> {
            override fun onResult(t: BaseModel<ClassApplyDetailModel>) {
                hideWaiting()
                // The detail is stored before initViews because every binder reads classDetail
                // rather than taking an argument.
                classDetail = t.data
                initViews()
            }
        })
    }


    /**
     * Can run more than once, first after onCreate's load and again after each reload that follows
     * adding a child.
     */
    private fun initViews() {
        //主信息
        var titles = listOf(
            "研学时间",
            "博物馆",
            "集合地点"
        )
        // Falls back to the "price" extra only while no detail has loaded.
        val price = if (classDetail != null) {
            classDetail!!.price
        } else {
            intent?.extras?.getString("price")
        }
        // These values follow the same order as the three titles. They pass through Html.fromHtml,
        // so the extras may carry markup.
        val values = listOf(
            intent?.extras?.getString("classData"),
            intent?.extras?.getString("venueName"),
            intent?.extras?.getString("address")
        )
        var index = 0
        // Only children tagged "llTitleWeightTextIcon" use up an index, so the layout may hold at
        // most three such rows in llTopInfo.
        findViewById<LinearLayout>(R.id.llTopInfo).children.iterator().forEach {
            if ("llTitleWeightTextIcon" == it.tag) {
                val title = it.findViewWithTag<TextView>("title")
                val desc = it.findViewWithTag<TextView>("desc")
                title.text = titles[index]
                desc.text = Html.fromHtml(values[index])
                index++
            }
        }

        //人数信息
        titles = listOf(
            "人数限制",
            "已报名",
            "最少开课人数",
            "选择孩子",
            "选择家长"
        )
        // The last two rows, for choosing a child and a parent, get empty descriptions because the
        // member lists below them show the choices.
        val peopleValues = listOf(
            classDetail?.peopleMax + "人",
            classDetail?.peopleApplied + "人",
            classDetail?.peopleMin + "人",
            "",
            ""
        )
        index = 0
        findViewById<LinearLayout>(R.id.llPersonNumbs).children.iterator().forEach {
            if ("llTitleWeightTextIcon" == it.tag) {
                val title = it.findViewWithTag<TextView>("title")
                val desc = it.findViewWithTag<TextView>("desc")
                title.text = titles[index]
                desc.text = peopleValues[index]
                index++
            }
        }

        //孩子
        bindChildren()
        //家长
        bindParents()

        //规则查看
        titles = listOf(
            "服务条款",
            "改退规则"
        )
        // One listener serves both rule rows. It reads the position stored under R.id.none: 0
        // opens the terms-of-service page, 1 opens the change and refund page, and any other value
        // does nothing.
        val ruleListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                val position = v?.getTag(R.id.none)
                if (position == 0) {
                    val bundler = Bundler.create()
                    bundler.put(
                        "urlKey",
                        Gist.baseUrl + GistService.termsOfServicePath
                    )
                    UI.startActivity(WebActivity::class.java, bundler.build())
                } else if (position == 1) {
                    val bundler = Bundler.create()
                    bundler.put(
                        "urlKey",
                        Gist.baseUrl + GistService.changeBackPath
                    )
                    UI.startActivity(WebActivity::class.java, bundler.build())
                }
            }
        }
        index = 0
        findViewById<LinearLayout>(R.id.llRules).children.iterator().forEach {
            if ("llTitleWeightTextIcon" == it.tag) {
                val title = it.findViewWithTag<TextView>("title")
                val arrow = it.findViewWithTag<View>("arrow")
                title.text = titles[index]
                arrow.visibility = View.VISIBLE
                // Records the row's position so that ruleListener can tell which row was tapped.
                it.setTag(R.id.none, index)
                it.setOnClickListener(ruleListener)
                index++
            }
        }

        //底部按钮
        findViewById<LinearLayout>(R.id.llBottomBt).setOnClickListener(this)
        if (classDetail != null) {
            val max = Numb.parseInt(classDetail!!.peopleMax)
            val applied = Numb.parseInt(classDetail!!.peopleApplied)
            // The class counts as full when the parsed capacity equals the parsed number applied.
            // For example, "30" and "30" relabel the button, grey it out and make it unclickable.
            if (max == applied) {
                findViewById<TextView?>(R.id.tvSubmit)?.text = "已满员"
                findViewById<TextView?>(R.id.tvSubmit)?.background =
                    ResUtil.getDrawable(
                        R.drawable.shape_btn_corner_18_a10_grey
                    )
                findViewById<LinearLayout>(R.id.llBottomBt).isClickable = false
            }
        }

        //合计
        val cos = findViewById<TextView>(R.id.tvCost)
        // tvCost starts at 0.00 and is rewritten by recalculatePrice.
        val tex = String.format(
            "合计¥ <font color='#ff6e00'><big><big>0.00</big></big></font>",
            price
        )
        cos.text = Html.fromHtml(tex)

        //进度
        var max = Numb.parseInt(classDetail?.peopleMax)
        // Gives the percentage filled. With peopleMax "20" and peopleApplied "5" the result is
        // 5*100/20 = 25. A capacity of 0 or less is replaced by 1 so that the division can run.
        val progress = if (max > 0) {
            Numb.parseInt(classDetail?.peopleApplied) * 100 / max
        } else {
            max = 1
            Numb.parseInt(classDetail?.peopleApplied) * 100 / max
        }
        findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
        //动态margin
        val dpBetweenScreenWidth =
            DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(
                this,
                52f
            )
        // Moves the progress label in proportion to the share filled. Take a width of 1080px with
        // 52dp equal to 156px: 924*5/20 = 231px. This uses the adjusted max, so it never divides
        // by zero.
        val margin = (dpBetweenScreenWidth) * Numb.parseInt(classDetail?.peopleApplied) / max
        findViewById<TextView>(R.id.tvProgress).let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = margin
            it.layoutParams = params
        }

        //添加孩子
        findViewById<TextView>(R.id.tvAddChild)?.setOnClickListener {
            val editChild = Intent(this, EditChildActivity::class.java)
            // Request code 10020 sends the result to the reload branch of onActivityResult.
            startActivityForResult(editChild, 10020)
        }

        //聚焦
        findViewById<EditText>(R.id.etInputWeChat)?.requestFocus()

        // On each layout pass, if the content extends below the visible area, the scroll view is
        // asked to bring lineBottom on screen. A reload replaces the listener of the last pass.
        findViewById<LinearLayout>(R.id.llScrollLinear).viewTreeObserver.removeOnGlobalLayoutListener(scrollListener)
        scrollListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val scrollView = findViewById<NestedScrollView>(R.id.netScrollview)
                    val inner: View = scrollView.getChildAt(0)
                    val height = scrollView.height
                    if (inner.measuredHeight > scrollView.scrollY + height) {
                        val mTempRect = Rect()
                        val lineBottom = findViewById<View>(R.id.lineBottom)
                        mTempRect.set(0, 0, lineBottom.measuredWidth, lineBottom.measuredHeight)
                        scrollView.requestChildRectangleOnScreen(lineBottom, mTempRect, true)
                    }
                }

            }
        findViewById<LinearLayout>(R.id.llScrollLinear).viewTreeObserver.addOnGlobalLayoutListener(scrollListener)
    }

    private fun bindChildren() {
        if (classDetail != null) {
            val childrenCount = classDetail!!.children?.size ?: 0
            if (childrenCount > 0) {
                // Existing rows are removed before rebuilding, so a reload does not repeat
                // children already listed.
                findViewById<LinearLayout>(R.id.llMembers)?.removeAllViews()
                findViewById<TextView>(R.id.tvAddChild)?.visibility = View.GONE
                val children = classDetail!!.children!!
                for (child in children.iterator()) {
                    val childItem = CourseMembersItemView(this)
                    // Each child is marked with isChild = 1 and the child icon before binding, so
                    // the item view draws it as a child.
                    child.drawable = R.mipmap.icon_child
                    child.isChild = 1
                    childItem.dataBind(child)
                    findViewById<LinearLayout>(R.id.llMembers).addView(childItem)
                }
            } else {
                findViewById<TextView>(R.id.tvAddChild)?.visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tvAddChild)?.visibility = View.VISIBLE
        }
    }

    /**
     * Always empties llParents first, then adds one row per parent, each marked isChild = 0 with
     * the parent icon.
     */
    private fun bindParents() {
        findViewById<LinearLayout>(R.id.llParents)?.removeAllViews()
        // No detail, or no parents list, leaves no parent rows.
        val parents = classDetail?.parents ?: emptyList()
        for (parent in parents.iterator()) {
            val parentItem = CourseMembersItemView(this)
            parent.isChild = 0
            parent.drawable = R.mipmap.icon_mother
            parentItem.dataBind(parent)
            findViewById<LinearLayout>(R.id.llParents).addView(parentItem)
        }
    }

    /**
     * 选中的孩子
     */
    private fun getSelectedChildIds(): List<Int>? {
        // Returns null when the member container has no rows. Otherwise it returns the parsed ids
        // of the selected rows, which may be empty. onClick treats null and empty the same.
        if (findViewById<LinearLayout>(R.id.llMembers) != null && findViewById<LinearLayout>(R.id.llMembers).childCount == 0) {
            return null
        }
        val result = mutableListOf<Int>()
        findViewById<LinearLayout>(R.id.llMembers).children.iterator().forEach {
            val csv = it as CourseMembersItemView
            // The cast relies on every child of llMembers being a CourseMembersItemView, and
            // bindChildren adds only those.
            val bean = csv.getBean() as ClassApplyDetailModel.CourseMembersItemBean
            if (csv.isChildrenSelected()) {
                result.add(Numb.parseInt(bean.id))
            }
        }
        return result
    }

    /**
     * 选中的家长
     */
    private fun getSelectedParentIds(): List<Int> {
        // Works like getSelectedChildIds, but returns an empty list instead of null and collects
        // parentId rather than id.
        if (findViewById<LinearLayout>(R.id.llParents) != null && findViewById<LinearLayout>(R.id.llParents).childCount == 0) {
            return emptyList()
        }
        val result = mutableListOf<Int>()
        findViewById<LinearLayout>(R.id.llParents).children.iterator().forEach {
            val csv = it as CourseMembersItemView
            val bean = csv.getBean() as ClassApplyDetailModel.CourseMembersItemBean
            // Parent rows report their selection through the same isChildrenSelected check.
            if (csv.isChildrenSelected()) {
                result.add(Numb.parseInt(bean.parentId))
            }
        }
        return result
    }

    /**
     * 报名
     */
    override fun onClick(v: View?) {

        // Validation goes in order: at least one child must be selected, then the WeChat id must
        // be non-empty. Either failure shows a toast and sends no request.
        val children = getSelectedChildIds()
        if (children == null || children.isEmpty()) {
            UI.toast("请选择参加课程的孩子，如果你暂无孩子，请至个人中心添加自己的孩子！")
            return
        }

        val weChatId = findViewById<EditText>(R.id.etInputWeChat).getTextContent()
        if (CheckUtil.isEmpty(weChatId)) {
            UI.toast("微信号不能为空")
            return
        }
        val classId = intent?.extras?.getString("classId")
        // The bundle is built before the request, and the success callback adds price and orderNo
        // to it.
        val payArgs = Bundler.create().put("classId", classId).build()
        showWaiting()
        orderPst.generateOrder(classId.toString(),
            weChatId,
            children,
            getSelectedParentIds(),
            object : Callback<BaseModel<GenerateOrderModel>> {
                override fun onResult(t: BaseModel<GenerateOrderModel>) {
                    hideWaiting()
                    // On failure the server message is shown and the user stays on this screen
                    // with their selections intact.
                    if (!t.isOK) {
                        UI.toast(t.msg)
                        return
                    }
                    payArgs.putString("price", "${t.data?.price}")
                    payArgs.putString("orderNo", "${t.data?.orderNo}")
                    // Request code 30010 is matched in onActivityResult together with result code
                    // 20010.
                    startActivityForResult(
                        Intent(
                            this@SignUpCourseOrEventActivity,
                            PayActivity::class.java
                        ).putExtras(payArgs), 30010
                    )
                }
            })
    }

    /**
     * 回调处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Becomes -1 when the result carries no "resultType", and null when there is no data at
        // all.
        val type = data?.getIntExtra("resultType", -1)
        // After a completed payment the screen closes and the order list opens. Tab index 0 is
        // used when resultType is 1, and index 1 for any other value, including -1 and null.
        if (requestCode == 30010 && resultCode == 20010) {
            finish()
            val index = if (type == 1) 0 else 1
            UI.startActivity(OrderListActivity::class.java, Bundler.create().put("index", index).build())
        } else if (requestCode == 10020) {
            val classId = intent?.getStringExtra("classId")!!
            orderPst.getCourseApplyDetail(classId, object :
                Callback<BaseModel<ClassApplyDetailModel>> {
                override fun onResult(t: BaseModel<ClassApplyDetailModel>) {
                    hideWaiting()
                    if (t.isOK) {
                        classDetail = t.data
                        initViews()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter when the activity is destroyed.
        orderPst.detach()
    }

    /**
     * Only the "calculate" key has an effect. The method returns null for every key.
     */
    override fun onCall(key: String?, args: Bundle?): Any? {
        when (key) {
            "calculate" -> {
                recalculatePrice()
            }
        }
        return null
    }

    /**
     * Parents always pay parentPrice. With a discount set, the first selected child pays
     * discountPrice and the rest pay price. For example, with 1 parent at 50, 2 children, a
     * discount of 80 and a price of 100, the total is 50+80+100 = 230, and 250 without the
     * discount.
     */
    private fun recalculatePrice() {
        //课程价格：家长按家长价格，有优惠价时第一位孩子享受优惠价，其余孩子按正常价格
        val parentsCount = getSelectedParentIds().size
        // No child rows count as zero children, so the total can come only from parents.
        var childrenCount = getSelectedChildIds()?.size ?: 0
        if (CheckUtil.isNotEmpty(classDetail?.discountPrice)) { //课程有优惠价
            var total = 0f
            for (i in 0 until parentsCount) {
                total += Numb.parseFloat(classDetail?.parentPrice)
            }
            for (i in 0 until childrenCount) {
                total += if (i == 0) {
                    //第一位享受优惠
                    Numb.parseFloat(
                        Numb.formatNumberString(
                            classDetail?.discountPrice
                        )
                    )
                } else {
                    //其余正常价格
                    Numb.parseFloat(classDetail?.price)
                }
            }
            // The total is formatted through Numb.formatNumberString before it is wrapped in the
            // same markup that initViews uses.
            findViewById<TextView>(R.id.tvCost).text =
                Html.fromHtml(
                    "合计¥ <font color='#ff6e00'><big><big>" + Numb.formatNumberString(total.toString()) + "</big></big></font>"
                )
        } else {  //课程没优惠价
            //家长/孩子都是正常费用
            var total = 0f
            for (i in 0 until parentsCount) {
                total += Numb.parseFloat(classDetail?.parentPrice)
            }
            // Without a discount, every selected child pays the regular price.
            for (i in 0 until childrenCount) {
                total += Numb.parseFloat(classDetail?.price)
            }
            findViewById<TextView>(R.id.tvCost).text =
                Html.fromHtml(
                    "合计¥ <font color='#ff6e00'><big><big>" + Numb.formatNumberString(total.toString()) + "</big></big></font>"
                )
        }
    }
}
