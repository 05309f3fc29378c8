/*
 * Registration screen that checks the entered fields and then sends either a verification-code
 * request or a register request through a LoginPst. A waiting indicator is shown before each
 * request and hidden in its callback, and each result message is toasted. A successful code
 * request disables the code button, and a successful registration closes the screen. The LoginPst
 * is created in onCreate and detached in onDestroy.
 */
package com.melnera.chameleonmuseum.ui.login

import android.os.Bundle
import android.view.View

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.LoginPst
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.getTextContent
import com.melnera.chameleonmuseum.ui.base.hideWaiting
import com.melnera.chameleonmuseum.ui.base.showWaiting
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.helper.CheckUtil
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : KKCompatActivity() {

    // Assigned in onCreate before any listener is wired, so the click handlers and onDestroy can
    // rely on it; reading it before then would throw.
    lateinit var mLoginPst: LoginPst

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        createNavigateBar("注册", true)

        mLoginPst = LoginPst()
        initListeners()
    }

    fun initListeners() {
        // The optional field stays hidden until this row is tapped; the row then hides itself, so
        // the swap can only happen once.
        llOptionalInput.setOnClickListener {
            it.visibility = View.GONE
            etOptional.visibility = View.VISIBLE
        }
        tvCode.setOnClickListener {
            if (CheckUtil.isPhone(tvPhone.text.toString())) {
                showWaiting()
                mLoginPst.registerCode(tvPhone.text.toString(), object : Callback<BaseModel<String>> {
                    override fun onResult(t: BaseModel<String>) {
                        hideWaiting()
                        // Only a successful send disables the button, and nothing here turns it
                        // back on. A failed send can be retried, but a sent code cannot be
                        // requested again from this screen.
                        if (t.isOK) tvCode.isEnabled = false
                        UI.toast(t.msg)
                    }
                })
            } else {
                UI.toast(getString(R.string.check_input_valid_phone))
            }
        }

        // Checks run in this order and stop at the first failure, so each tap toasts at most one
        // message. The optional field is never checked and may be empty.
        tvRegister.setOnClickListener { _ ->
            if (!CheckUtil.isPhone(tvPhone.text.toString())) {
                UI.toast(getString(R.string.check_input_valid_phone))
                return@setOnClickListener
            }
            if (CheckUtil.isEmpty(etCode.getTextContent())) {
                UI.toast(getString(R.string.check_input_valid_register_code))
                return@setOnClickListener
            }
            if (CheckUtil.isEmpty(etChildName.getTextContent())) {
                UI.toast(getString(R.string.check_input_valid_register_child_name))
                return@setOnClickListener
            }
            if (CheckUtil.isEmpty(etPassword.getTextContent())) {
                UI.toast(getString(R.string.check_input_valid_register_password))
                return@setOnClickListener
            }

            showWaiting()
            // The fifth argument is always an empty string, and the optional field is passed as
            // read even while it is still hidden.
            mLoginPst.register(tvPhone.getTextContent(), etCode.getTextContent(), etChildName.getTextContent(), etPassword.getTextContent(), "", etOptional.getTextContent(), object : Callback<BaseModel<String>> {
                override fun onResult(t: BaseModel<String>) {
                    hideWaiting()
                    UI.toast(t.msg)
                    if (t.isOK) finish()
                }
            })
        }
        tvPhone.requestFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginPst.detach()
    }
}
