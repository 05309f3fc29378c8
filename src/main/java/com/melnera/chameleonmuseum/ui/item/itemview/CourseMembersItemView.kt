/*
 * Shows one member in a course apply list with a photo, a name and a check mark. The check mark's
 * selected flag is the member's selection state. dataBind clears the flag and uses joined to
 * choose between the check mark and a cover. onClick toggles the flag and, when the context
 * implements CCReactCall, calls it with "calculate". isChildrenSelected reads the same flag.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.item.model.ClassApplyDetailModel
import com.zenmetor.mgr.cc.CCReactCall
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.helper.CheckUtil

class CourseMembersItemView: KKView,View.OnClickListener {
    var mBean: ClassApplyDetailModel.CourseMembersItemBean? = null
    override fun getBean(): KKBean? {
        return mBean
    }
    constructor(context: Context?) : super(context)

    override fun dataBind(bean: KKBean?) {
        mBean = bean as ClassApplyDetailModel.CourseMembersItemBean
        // The listener is reattached on every bind. onClick reads mBean when the tap happens, so
        // it always acts on the member bound last.
        findViewById<RelativeLayout>(R.id.llCtr).setOnClickListener(this)
        // A drawable id above 0 is shown as the photo first. A null drawable counts as 0 and is
        // skipped.
        if(mBean?.drawable ?: 0 > 0){
            findViewById<ImageView>(R.id.ivPhoto)?.let { ivPhoto ->
                ivPhoto.setImageResource(mBean?.drawable!!)
            }
        }
        // joined == 1 marks a member who is already in. The check mark is hidden, the cover shown,
        // and onClick ignores taps. Any other member gets the check mark back, unselected.
        findViewById<ImageView>(R.id.ivChoice)?.isSelected = false
        if(mBean?.joined ?: 0 == 1){
            findViewById<ImageView>(R.id.ivChoice)?.let { ivChoice ->
                ivChoice.visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.ivCover)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.ivChoice)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.ivCover)?.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvName)?.let {
            it.text = mBean?.childName
        }
        // A non-empty parentId makes the label show the parent's name, overriding the child name
        // set just above.
        if(CheckUtil.isNotEmpty(mBean?.parentId)){
            findViewById<TextView>(R.id.tvName)?.let {
                it.text = mBean?.parentName
            }
        }
        // isChild == 1 picks the child portrait. Any other value, including null, picks the parent
        // portrait. A null URL skips loading and leaves ivPhoto showing whatever it had.
        val photoUrl = if(mBean?.isChild == 1) mBean?.childPortrait else mBean?.parentPortrait
        photoUrl?.let {
            GlideUtil.loadImg(context, it,findViewById(R.id.ivPhoto))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_view_course_members
    }

    override fun onClick(v: View?) {
        // Taps on members who have already joined do nothing.
        if(mBean?.joined ?: 0 == 1){
            return
        }
        // Selection lives only in ivChoice's selected flag, which isChildrenSelected reads back and
        // dataBind clears.
        val isCheck = findViewById<ImageView>(R.id.ivChoice).isSelected
        findViewById<ImageView>(R.id.ivChoice).isSelected = !isCheck
        // The callback runs only when the view's context object itself is a CCReactCall.
        if (context is CCReactCall<*>) {
            @Suppress("UNCHECKED_CAST")
            (context as CCReactCall<Any>).onCall("calculate", null)
        }
    }

    //是否选中
    fun isChildrenSelected(): Boolean{
        return findViewById<ImageView>(R.id.ivChoice).isSelected
    }
}
