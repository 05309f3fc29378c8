/*
 * Settings screen that shows the stored avatar and nickname and offers logout, an about page,
 * avatar picking and nickname editing. `setupViews` fills the rows from `PrefHelper` and wires
 * their clicks. `onClick` routes by view id, or else by the index tag that `setupViews` put on
 * each row. `onActivityResult` uploads the first picked image through `familyPresenter` and
 * re-runs `setupViews` after the name editor returns OK. The presenter is created in `onCreate`
 * before `setupViews` runs and is detached in `onDestroy`.
 */
package com.melnera.chameleonmuseum.ui.set

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.FamilyPst
import com.melnera.chameleonmuseum.ui.base.Common
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.login.LoginActivity
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper
import com.yuyh.library.imgsel.ISNav
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : KKCompatActivity(), View.OnClickListener {

    // Request code used both when the picker is launched and when its result is matched in
    // `onActivityResult`.
    private val pickImageRequestCode = 10020

    // Nullable and null until `onCreate`, so uploads and `onDestroy` reach it through safe calls.
    private var familyPresenter: FamilyPst? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        createNavigateBar("设置", true)
        familyPresenter = FamilyPst()

        setupViews()
    }

    // Runs from `onCreate` and again after the name editor returns OK; listeners and tags are set
    // again each time, replacing the earlier ones, and the texts are re-read from `PrefHelper`.
    private fun setupViews() {
        // Logout clears the login state, opens the login screen and finishes this activity, so it
        // is no longer on the back stack.
        tvLogout.setOnClickListener {
            Common.clearLoginState()
            UI.startActivity(LoginActivity::class.java)
            finish()
        }
        var title = ftPhotoCtl.findViewWithTag<TextView>("title")
        title.text = "头像"
        val photoUrl = PrefHelper.getString("user_photo") ?: ""
        GlideUtil.loadImg(this, photoUrl, userPhoto)
        applyTitleStyle(title)
        // `topTitles` and `topSubs` are indexed by the count of matching rows. If `topInfoLL`
        // holds more than one child tagged `llTitleWeightTextIcon` while these lists hold one
        // entry, the second row throws `IndexOutOfBoundsException`.
        val topTitles = listOf("昵称")
        var sub = PrefHelper.getString("user_name") ?: ""
        val topSubs = listOf(sub)
        var index = 0
        // Only children tagged `llTitleWeightTextIcon` are filled and advance `index`; other
        // children are skipped.
        topInfoLL.children.forEach {
            if (it.tag == "llTitleWeightTextIcon") {
                it.setOnClickListener(this)
                // The first matching row gets `"0Top"`. These rows have no id case in `onClick`,
                // so this tag is how the else branch recognises the nickname row.
                it.setTag(R.id.setting_index_id, "${index}Top")
                title = it.findViewWithTag<TextView>("title")
                applyTitleStyle(title)
                val desc = it.findViewWithTag<TextView>("desc")
                val arrow = it.findViewWithTag<View>("arrow")
                title.text = topTitles[index]
                desc.text = topSubs[index]
                arrow.visibility = View.VISIBLE
                index++
            }
        }
        title = llAbout.findViewWithTag<TextView>("title")
        val arrow = llAbout.findViewWithTag<View>("arrow")
        arrow.visibility = View.VISIBLE
        title.text = "关于变色龙"
        applyTitleStyle(title)
        llAbout.setOnClickListener(this)
        userPhoto.setOnClickListener(this)
    }

    private fun applyTitleStyle(title: TextView) {
        title.setTextAppearance(R.style.text_style_8_black)
        title.paint.isFakeBoldText = true
    }

    // A null view has a null id and lands in the else branch, where its tag check is also null, so
    // nothing happens.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llAbout -> {
                UI.startActivity(AboutUsActivity::class.java)
            }
            R.id.userPhoto -> {
                // The picked paths come back to `onActivityResult` under `pickImageRequestCode`.
                ISNav.getInstance().toListActivity(this, Common.getPickerConfig(), pickImageRequestCode)
            }
            else -> {
                // the nickname row is tagged "0Top"
                if (v?.getTag(R.id.setting_index_id) == "0Top") {
                    val intent = Intent()
                    intent.setClass(this, EditNameActivity::class.java)
                    // `10021` is also matched literally in `onActivityResult`, so both places must
                    // change together.
                    startActivityForResult(intent, 10021)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the `FamilyPst` created in `onCreate`.
        familyPresenter?.detach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickImageRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // A missing intent or `"result"` extra gives an empty list, and the method then
                // returns without uploading.
                val pathList = data?.getStringArrayListExtra("result") ?: emptyList<String>()
                if (pathList.size == 0) {
                    return
                }
                // Only the first path is uploaded; if three images come back, only `pathList[0]`
                // is sent.
                familyPresenter?.uploadUserPhoto(pathList[0], object : Callback<BaseModel<String>> {
                    override fun onResult(t: BaseModel<String>) {
                        // A non-empty `data` is loaded as the new avatar whether or not `isOK`
                        // holds. The message toast appears only when `isOK` is true.
                        if (CheckUtil.isNotEmpty(t.data)) {
                            GlideUtil.loadImg(this@SettingActivity, t.data!!, userPhoto)
                        }
                        if (t.isOK) {
                            UI.toast(t.msg)
                        }
                    }
                })
            }
        } else if (requestCode == 10021) {
            if (resultCode == Activity.RESULT_OK) {
                // Re-running `setupViews` reloads the nickname row from `PrefHelper`.
                setupViews()
            }
        }
    }

}
