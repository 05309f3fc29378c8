/*
 * Lets the user change their nickname. The field is prefilled from the "user_name" preference, and
 * the navigation bar's save action calls saveName. saveName checks the input, then sends it
 * through FamilyPst.editUsername. On success it stores the name locally, sets RESULT_OK and
 * finishes. The presenter is created in onCreate and detached in onDestroy.
 */
package com.melnera.chameleonmuseum.ui.set

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.FamilyPst
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.getTextContent
import com.melnera.chameleonmuseum.ui.base.hideWaiting
import com.melnera.chameleonmuseum.ui.base.showWaiting
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper

class EditNameActivity : KKCompatActivity() {

    private val viewCache by lazy { HashMap<Int, View?>() }  // 视图缓存
    private var familyPresenter: FamilyPst? = null
    /**
     * Kept so that saving an unchanged name closes the screen without a request.
     */
    private var originalName: String? = null // 原始昵称

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_name)
        createNavigateBar("昵称", true).apply {
            setOperateTitle("保存")
            setOnOperateClickListener { saveName() }
        }

        familyPresenter = FamilyPst()

        // 初始化昵称
        originalName = PrefHelper.getString("user_name")
        (this.getCachedView(R.id.etName) as EditText).setText(originalName)
    }

    override fun onDestroy() {
        super.onDestroy()
        familyPresenter?.detach()
    }

    /**
     * 更新昵称
     */
    fun saveName() {
        val inputName = (this.getCachedView(R.id.etName) as EditText).getTextContent()
        if (CheckUtil.isEmpty(inputName)) {
            UI.toast("请输入昵称")
            return
        }
        // The comparison trims the input, so "Tom " against a stored "Tom" finishes without a
        // request. The result then stays the default RESULT_CANCELED.
        if (inputName.trim() == originalName) {
            this.finish()
            return
        }
        // The check uses the untrimmed UTF-16 length, so 15 Chinese characters pass and 16 are
        // rejected.
        if (inputName.length > 15) {
            UI.toast("请输入长度15位之内的昵称")
            return
        }
        // The waiting indicator is hidden in onResult on both branches.
        showWaiting()
        familyPresenter?.editUsername(inputName, object : Callback<BaseModel<String>> {
            override fun onResult(t: BaseModel<String>) {
                hideWaiting()
                if (t.isOK) {
                    // The untrimmed input is stored, so the next visit prefills it and compares
                    // against it.
                    PrefHelper.putString("user_name", inputName)
                    this@EditNameActivity.setResult(Activity.RESULT_OK)
                    this@EditNameActivity.finish()
                    UI.toast(ResUtil.getString(R.string.operate_success))
                } else {
                    UI.toast(t.msg)
                }
            }
        })
    }

    /**
     * 带缓存的 findViewById
     */
    fun getCachedView(id: Int): View? {
        // Same lookup as the other screens. A missing id is not cached as absent and is searched
        // again.
        var view = viewCache[id]
        if (view == null) {
            view = this.findViewById<View>(id)
            viewCache[id] = view
        }
        return view
    }

}
