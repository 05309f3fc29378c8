/*
 * Covers SignUpCourseOrEventActivity, opened with the extras a caller passes, as the seeded user
 * who is logged in before each test. The screen loads the class's apply detail from the backend
 * and lists children and parents, each of which can be picked. It keeps a running total, refuses
 * incomplete submits with toasts and, on a valid submit, creates an unpaid order and opens
 * PayActivity. Further tests cover a class that is full, an error answer for the detail, and
 * rebinding a member row.
 */
package com.melnera.chameleonmuseum.ui.course

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melnera.chameleonmuseum.Backend
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.idleUntil
import com.melnera.chameleonmuseum.lastToast
import com.melnera.chameleonmuseum.nextActivity
import com.melnera.chameleonmuseum.seededLogin
import com.melnera.chameleonmuseum.text
import com.melnera.chameleonmuseum.withAnswer
import com.melnera.chameleonmuseum.ui.item.itemview.CourseMembersItemView
import com.melnera.chameleonmuseum.ui.item.model.ClassApplyDetailModel
import com.melnera.chameleonmuseum.ui.order.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val mobile = "13800138000"

    @Before
    fun login() = seededLogin(mobile)

    /**
     * Builds the screen and waits until loaded holds; by default it waits for parent rows, which
     * only arrive with the apply detail.
     */
    private fun open(classId: String, loaded: (SignUpCourseOrEventActivity) -> Boolean = { members(it, R.id.llParents).isNotEmpty() }): SignUpCourseOrEventActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SignUpCourseOrEventActivity::class.java)
            .putExtra("classId", classId).putExtra("price", "199").putExtra("venueName", "城市 历史博物馆")
            .putExtra("courseId", "101").putExtra("address", "示例大街1号").putExtra("classData", "2030-01-02 周三 09:00-11:30")
        val act = Robolectric.buildActivity(SignUpCourseOrEventActivity::class.java, intent).setup().get()
        idleUntil("apply detail") { loaded(act) }
        return act
    }

    /**
     * Header rows are recognised by their "llTitleWeightTextIcon" tag; their "desc" texts are
     * returned in layout order.
     */
    private fun topValues(act: SignUpCourseOrEventActivity) = members(act, R.id.llTopInfo)
        .filter { it.tag == "llTitleWeightTextIcon" }.map { it.findViewWithTag<TextView>("desc").text.toString() }

    private fun members(act: SignUpCourseOrEventActivity, id: Int) = act.findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    /**
     * Taps the selector of the first row in the given list.
     */
    private fun pick(act: SignUpCourseOrEventActivity, id: Int) = members(act, id)[0].findViewById<View>(R.id.llCtr).performClick()

    /**
     * Takes the text after the "¥" sign, trimmed, for example "149.00".
     */
    private fun cost(act: SignUpCourseOrEventActivity) = act.text(R.id.tvCost).substringAfter("¥").trim()

    @Test
    fun signUpCreatesUnpaidOrderAndOpensPay() {
        val act = open("1002")
        // The header rows repeat the intent's classData, venueName and address, in that order.
        assertEquals(listOf("2030-01-02 周三 09:00-11:30", "城市 历史博物馆", "示例大街1号"), topValues(act))
        assertEquals("小明", members(act, R.id.llMembers)[0].findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("示例家长", members(act, R.id.llParents)[0].findViewById<TextView>(R.id.tvName).text.toString())
        pick(act, R.id.llMembers)
        pick(act, R.id.llParents)
        act.findViewById<TextView>(R.id.etInputWeChat).text = "wx_parent"
        act.findViewById<View>(R.id.llBottomBt).performClick()
        val pay = nextActivity(PayActivity::class.java)
        // The newest order for class 1002 is the one the submit just created, with status 0 and
        // the WeChat id stored under "wexin".
        val order = Backend.server.orders(mobile).last { it.getIntValue("classId") == 1002 }
        assertEquals(0, order.getIntValue("status"))
        assertEquals("wx_parent", order.getString("wexin"))
        assertEquals(order.getString("orderNo"), pay.intent.getStringExtra("orderNo"))
        // PayActivity gets the price as a string that parses to payAmt, and the screen's total
        // matches payAmt's text exactly.
        assertEquals(order.getFloatValue("payAmt"), pay.intent.getStringExtra("price")!!.toFloat(), 0.001f)
        assertEquals(order.getString("payAmt"), cost(act))
    }

    @Test
    fun submitRulesAndTotal() {
        // The count taken first shows that the refused submits below create no order.
        val before = Backend.server.orders(mobile).size
        val act = open("1012")
        act.findViewById<View>(R.id.llBottomBt).performClick()
        // Submitting with no child picked is refused with this toast.
        assertEquals("请选择参加课程的孩子，如果你暂无孩子，请至个人中心添加自己的孩子！", lastToast())
        pick(act, R.id.llMembers)
        assertEquals("149.00", cost(act))
        pick(act, R.id.llParents)
        // Adding the parent raises the total from 149.00 to 189.00, so for class 1012 a parent
        // adds 40.00.
        assertEquals("189.00", cost(act))
        act.findViewById<View>(R.id.llBottomBt).performClick()
        // Even with a child and a parent picked, an empty WeChat id is refused.
        assertEquals("微信号不能为空", lastToast())
        assertEquals(before, Backend.server.orders(mobile).size)
        val full = open("1009")
        // A full class shows this label and its bottom bar cannot be clicked.
        assertEquals("已满员", full.text(R.id.tvSubmit))
        assertFalse(full.findViewById<View>(R.id.llBottomBt).isClickable)
    }

    @Test
    fun failedDetailStillShowsTheForm() {
        // Every request gets an error code here, so no parent rows ever load; the wait is instead
        // on the first header value, which comes from the intent.
        val act = withAnswer("""{"code":"0004","msg":"课程不存在","data":null}""") { open("1002") { topValues(it)[0].isNotEmpty() } }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tvAddChild).visibility)
        assertTrue(members(act, R.id.llParents).isEmpty())
    }

    @Test
    fun memberRowRebindShowsTheNewMember() {
        // Binding a row a second time must reset the icons and the selection left over from the
        // earlier bind.
        val row = CourseMembersItemView(RuntimeEnvironment.getApplication())
        row.dataBind(ClassApplyDetailModel.CourseMembersItemBean().apply { joined = 1 })
        row.dataBind(ClassApplyDetailModel.CourseMembersItemBean().apply { joined = 0 })
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.ivChoice, R.id.ivCover).map { row.findViewById<View>(it).visibility })
        row.findViewById<View>(R.id.llCtr).performClick()
        assertTrue(row.isChildrenSelected())
        row.dataBind(ClassApplyDetailModel.CourseMembersItemBean())
        assertFalse(row.isChildrenSelected())
    }
}
