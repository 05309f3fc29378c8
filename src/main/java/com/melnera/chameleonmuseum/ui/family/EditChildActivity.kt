/*
 * Shows a form for adding a child or editing an existing one, with the mode chosen by the
 * action-type string in the launching intent's extras. onCreate reads the action type and child
 * id, then initViews wires the click listeners, sets the title and button text, and in edit mode
 * fills the photo, card id and name from the extras. Tapping tvAdd goes to addChild or
 * updateChild, and each calls FamilyPst and closes the screen when the result is OK. A picked
 * photo returns through onActivityResult: in edit mode with a known childId it is uploaded at
 * once, otherwise its path is held for addChild. FamilyPst is created in onCreate and detached in
 * onDestroy.
 */
package com.melnera.chameleonmuseum.ui.family

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.FamilyPst
import com.melnera.chameleonmuseum.ui.base.Common
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.getTextContent
import com.melnera.chameleonmuseum.ui.base.hideWaiting
import com.melnera.chameleonmuseum.ui.base.showWaiting
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.helper.CheckUtil
import com.yuyh.library.imgsel.ISNav

//我的家庭 添加孩子
class EditChildActivity : KKCompatActivity(), View.OnClickListener {

    /**
     * Extra keys read by onCreate and initViews, so a launching intent must use these exact keys.
     */
    companion object {
        val nameExtraKey = "key_name"
        val idExtraKey = "key_id"
        val cardIdExtraKey = "key_card_id"
        val actionTypeExtraKey = "actionType"
        val photoUrlExtraKey = "key_photo_url"

        /**
         * Parameter order differs from key order: cardId is stored under cardIdExtraKey. In edit
         * mode initViews reads all five values back to prefill the form.
         */
        fun buildArguments(photo: String, actionType: String, cardId: String, name: String, childId: String): Bundle {
            return Bundle().apply {
                putString(nameExtraKey, name)
                putString(cardIdExtraKey, cardId)
                putString(photoUrlExtraKey, photo)
                putString(idExtraKey, childId)
                putString(actionTypeExtraKey, actionType)
            }
        }
    }

    /**
     * Modes are compared through toString(), so the extra must be exactly "ADD" or "EDIT".
     */
    enum class Action {
        ADD,
        EDIT
    }

    /**
     * Passed to the photo picker and matched again in onActivityResult, so both sides must see the
     * same value.
     */
    var requestCode = 10020

    /**
     * Stays "ADD" when the extras carry no action type, so a launch without extras adds a child.
     */
    var actionType = Action.ADD.toString()

    var familyPst: FamilyPst? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_child)
        familyPst = FamilyPst()
        val tempActionType = intent?.extras?.getString(actionTypeExtraKey)
        // Null when no id extra is given; updateChild and the edit-mode photo upload depend on it.
        childId = intent?.extras?.getString(idExtraKey)
        if (CheckUtil.isNotEmpty(tempActionType)) {
            tempActionType?.let {
                actionType = it
            }
        }
        initViews()
    }

    fun initViews() {
        findViewById<TextView>(R.id.tvAdd)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPhoto)?.setOnClickListener(this)
        // The agreement checkbox starts ticked; addChild refuses to submit once it is unticked.
        findViewById<ImageButton>(R.id.iBCheck)?.isSelected = true
        findViewById<ImageButton>(R.id.iBCheck)?.setOnClickListener(this)

        findViewById<TextView>(R.id.tvTips)?.setText(Html.fromHtml("请家长正确填写孩子的身份信息。该信息将用于向博物馆提供学员的<font color='#1db350'>防疫身份信息</font>,请家长正确填写孩子的身份信息。" +
                "该信息将用于向博物馆提供学员的<font color='#1db350'>意外保险</font>，及为学员购买研学期间的。我们承担保密义务，并承诺不向无关方提供任何的学员身份信息。"))

        // This local shadows the field. Only the exact string "EDIT" turns on the edit title,
        // button text and prefill.
        val actionType = intent?.extras?.getString(actionTypeExtraKey) ?: ""
        val isEdit = actionType == EditChildActivity.Action.EDIT.toString()
        createNavigateBar(if (isEdit) "编辑" else "添加孩子", true)
        findViewById<TextView>(R.id.tvAdd)?.setText(if (isEdit) "确定" else "添加孩子")
        if (CheckUtil.isNotEmpty(actionType)) {
            this.actionType = actionType
        }
        if (isEdit) { //编辑
            val photoUrl = intent?.extras?.getString(photoUrlExtraKey) ?: ""
            if (CheckUtil.isNotEmpty(photoUrl)) {
                val ivPhoto = findViewById<ImageView>(R.id.ivPhoto)
                GlideUtil.loadImg(this, photoUrl, ivPhoto)
            }
            val etId = findViewById<EditText>(R.id.etID)
            etId.setText(intent?.extras?.getString(cardIdExtraKey) ?: "")
            val etName = findViewById<EditText>(R.id.etName)
            etName.setText(intent?.extras?.getString(nameExtraKey) ?: "")
        }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iBCheck -> {
                findViewById<ImageButton>(R.id.iBCheck)?.let {
                    // Flips the checkbox state on each tap.
                    it.isSelected = !findViewById<ImageButton>(R.id.iBCheck).isSelected
                }
            }
            R.id.ivPhoto -> {
                //选择相册
                ISNav.getInstance().toListActivity(this, Common.getPickerConfig(), requestCode)
            }
            R.id.tvAdd -> {
                // Any actionType other than exactly "ADD" is sent to updateChild.
                if (actionType == Action.ADD.toString()) {
                    addChild()
                } else {
                    updateChild()
                }
            }
        }
    }

    var childId: String? = null

    /**
     * Checks the name, then the id, then the checkbox. Each failure shows a toast and returns
     * before any network call. On success, a pending photo is uploaded only after the child has
     * been created, and the screen closes only when that upload succeeds.
     */
    fun addChild() {
        val id = findViewById<EditText>(R.id.etID).getTextContent()
        val name = findViewById<EditText>(R.id.etName).getTextContent()
        if (CheckUtil.isEmpty(name)) {
            UI.toast("请输入孩子的姓名")
            return
        }
        if (CheckUtil.isEmpty(id)) {
            UI.toast("请输入孩子身份证号码")
            return
        }
        if (findViewById<ImageButton>(R.id.iBCheck) != null && !findViewById<ImageButton>(R.id.iBCheck).isSelected) {
            UI.toast("请勾选添加说明协议")
            return
        }
        showWaiting()
        familyPst?.addBaby("", "", findViewById<EditText>(R.id.etName).getTextContent(),
                findViewById<EditText>(R.id.etID).getTextContent(), object : Callback<BaseModel<String>> {
            override fun onResult(t: BaseModel<String>) {
                hideWaiting()
                if (CheckUtil.isNotEmpty(selectedPhotoPath) && CheckUtil.isNotEmpty(t.data)) {
                    // Reads the new child's id from the "childId" field of the JSON object string
                    // in t.data.
                    var babyId = JSON.parseObject(t.data ?: "").getString("childId")
                    familyPst?.uploadChildPhoto(babyId, selectedPhotoPath ?: "", object : Callback<BaseModel<String>> {
                        override fun onResult(t: BaseModel<String>) {
                            if (t.isOK) {
                                UI.toast(getString(R.string.add_child_success))
                                finish()
                            } else {
                                UI.toast(t.msg)
                            }
                        }
                    })
                } else {
                    // With no pending photo or no returned data, the server message is shown, and
                    // the screen closes only if the result is OK.
                    UI.toast(t.msg)
                    if (t.isOK) {
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Sends the current field text and childId (an empty string when null) without the local
     * checks that addChild makes. It shows the server message and closes on OK.
     */
    fun updateChild() {
        familyPst?.editBaby(
            findViewById<EditText>(R.id.etName).getTextContent(),
            findViewById<EditText>(R.id.etID).getTextContent(),
            childId ?: "",
            object : Callback<BaseModel<String>> {
                override fun onResult(t: BaseModel<String>) {
                    UI.toast(t.msg)
                    if (t.isOK) {
                        finish()
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for this screen's picker request that came back with RESULT_OK are handled.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // A missing "result" list counts as empty. Only the first path is used.
            val pathList = data?.getStringArrayListExtra("result") ?: emptyList<String>()
            if (pathList.size > 0) {
                // When editing a known child, the photo is uploaded at once, and the URL returned
                // in t.data replaces the shown image. A failed upload shows nothing.
                if (actionType == Action.EDIT.toString() && CheckUtil.isNotEmpty(childId)) {
                    //改为资料
                    familyPst?.uploadChildPhoto(childId ?: "", pathList[0], object : Callback<BaseModel<String>> {
                        override fun onResult(t: BaseModel<String>) {
                            if (t.isOK) {
                                if (CheckUtil.isNotEmpty(t.data)) {
                                    GlideUtil.loadImg(this@EditChildActivity, t.data!!, findViewById<ImageView>(R.id.ivPhoto))
                                }
                                UI.toast(t.msg)
                            }
                        }
                    })
                } else {
                    // Otherwise the path is kept and the local file is shown. The upload waits
                    // until addChild has a child id.
                    selectedPhotoPath = pathList[0];
                    GlideUtil.loadFile(this, selectedPhotoPath ?: "", findViewById<ImageView>(R.id.ivPhoto))
                }
            }
        }
    }

    /**
     * Set only by onActivityResult. addChild uploads it when it is not empty.
     */
    var selectedPhotoPath: String? = null

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the activity is destroyed.
        familyPst?.detach()
    }

}
