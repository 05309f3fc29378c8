/*
 * Lets the user sign in with a phone number and either a password or a verification code, switched
 * by the tvLoginType view. The current mode is kept only in that view's tag. toggleLoginType flips
 * the tag, updateInputVisibility reads it to show the matching input, and getLoginType reads it
 * when the login button validates the fields and chooses between LoginPst.login and codeLogin.
 * Both calls report to handleLoginResult, which on success saves the phone, token and user data
 * through PrefHelper, sets the push alias and finishes with RESULT_OK.
 */
package com.melnera.chameleonmuseum.ui.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.LoginPst
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.melnera.chameleonmuseum.ui.base.getTextContent
import com.melnera.chameleonmuseum.ui.base.hideWaiting
import com.melnera.chameleonmuseum.ui.base.showWaiting
import com.melnera.chameleonmuseum.ui.set.PushUtil
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper
import com.zenmetor.ui.widgets.ButtonWithTimer

class LoginActivity : KKCompatActivity(), View.OnClickListener {

    private lateinit var mLoginPst: LoginPst
    /**
     * These values are stored in the tvLoginType tag and compared with it. The comparison works on
     * the boxed tag value.
     */
    val passwordLoginType = 0
    val codeLoginType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        createNavigateBar("验证码登陆", true)
        mLoginPst = LoginPst()
        initListeners()
        // The tag starts empty, so this first toggle stores passwordLoginType, labels the view
        // with the password option and shows the code input. The screen therefore opens in code
        // mode.
        toggleLoginType(findViewById<TextView>(R.id.tvLoginType))

    }

    private fun initListeners() {
        findViewById<ButtonWithTimer>(R.id.btCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegister).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginType).setOnClickListener(this)

        findViewById<TextView>(R.id.tvLogin)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!CheckUtil.isPhone(findViewById<EditText>(R.id.etPhone).getTextContent())) {
                    UI.toast(getString(R.string.check_input_valid_phone))
                    return
                }

                // The phone must pass CheckUtil.isPhone in both modes. Beyond that, only the input
                // for the active mode must be non-empty.
                if (getLoginType() == passwordLoginType) {
                    if (CheckUtil.isEmpty(findViewById<EditText>(R.id.etPassword).getTextContent())) {
                        UI.toast(getString(R.string.check_input_valid_register_password))
                        return
                    }
                }

                if (getLoginType() == codeLoginType) {
                    if (CheckUtil.isEmpty(findViewById<EditText>(R.id.etCode).getTextContent())) {
                        UI.toast(getString(R.string.check_input_valid_register_code))
                        return
                    }
                }

                // The waiting indicator appears only after validation passes, and each callback
                // hides it before handling the result.
                showWaiting()

                if (getLoginType() == passwordLoginType) {
                    mLoginPst.login(
                        findViewById<EditText>(R.id.etPhone).getTextContent(),
                        findViewById<EditText>(R.id.etPassword).getTextContent(),
                        object : Callback<BaseModel<String>> {
                            override fun onResult(t: BaseModel<String>) {
                                hideWaiting()
                                handleLoginResult(t)
                            }
                        })
                } else {
                    // Code login also sends the invite field, which is not validated and may be
                    // empty.
                    mLoginPst.codeLogin(
                        findViewById<EditText>(R.id.etPhone).getTextContent(),
                        findViewById<EditText>(R.id.etCode).getTextContent(),
                        findViewById<EditText>(R.id.etInvite).getTextContent(),
                        object : Callback<BaseModel<String>> {
                            override fun onResult(t: BaseModel<String>) {
                                hideWaiting()
                                handleLoginResult(t)
                            }
                        })
                }
            }


        })

        findViewById<EditText>(R.id.etPhone).requestFocus()

        // The listener waits for the first layout with a non-zero measured height. It then pins
        // that height as the container's fixed layout height and removes itself, so later
        // visibility changes of the inputs inside do not resize the container.
        var param: ViewGroup.LayoutParams = findViewById<LinearLayout>(R.id.llCtr).layoutParams
        findViewById<LinearLayout>(R.id.llCtr).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var h = findViewById<LinearLayout>(R.id.llCtr).measuredHeight
                if (h > 0) {
                    param.height = findViewById<LinearLayout>(R.id.llCtr).measuredHeight
                    findViewById<LinearLayout>(R.id.llCtr).layoutParams = param
                    findViewById<LinearLayout>(R.id.llCtr).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })

    }

    private fun handleLoginResult(t: BaseModel<String>) {
        // The server message is shown whatever the outcome. On failure the activity stays open for
        // another attempt.
        UI.toast(t.msg)
        if (t.isOK) {
            var token = (JSON.parse(t.data) as JSONObject)?.getString("token")
            // The phone is saved on every successful result. The login state, token and raw user
            // data are saved only when the response carries a non-empty token.
            PrefHelper.put("login_phone", findViewById<EditText>(R.id.etPhone).getTextContent())
            if (CheckUtil.isNotEmpty(token)) {
                PrefHelper.put("login_state", true)
                PrefHelper.put("login_token", token)
                PrefHelper.put("user_logged_info", t.data)
            }
            // Falls back to an empty alias when PushUtil.getLoginPhone returns null.
            PushUtil.setAlias(PushUtil.getLoginPhone() ?: "")
            // Tells a caller that started this screen for a result that the login succeeded.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter created in onCreate. Because mLoginPst is lateinit, this relies
        // on onCreate having run.
        mLoginPst.detach()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btCode -> {
                requestVerifyCode()
            }
            R.id.tvRegister -> {
                UI.startActivity(RegisterActivity::class.java)
            }
            R.id.tvLoginType -> {
                // v is non-null here because its id matched.
                toggleLoginType(v!!)
            }
        }
    }

    private fun requestVerifyCode() {
        val phone = findViewById<EditText>(R.id.etPhone).getTextContent()
        // A code is requested only for a valid phone, the same check that guards login.
        if (!CheckUtil.isPhone(phone)) {
            UI.toast(getString(R.string.check_input_valid_phone))
            return
        }
        mLoginPst.loginCode(
            phone,
            object : Callback<BaseModel<String>> {
                override fun onResult(t: BaseModel<String>) {
                    if (t.isOK) {
                        // The timer button is disabled only after the server accepts the request.
                        // A failed request leaves it usable, so the user can retry.
                        findViewById<ButtonWithTimer>(R.id.btCode).isEnabled = false
                    }
                    UI.toast(t.msg)
                }
            })
    }

    private fun toggleLoginType(v: View) {
        var type = v.getTag(R.id.kkrecyclerview_item_tag)
        // Trace: an empty tag becomes 0 (password), the next click turns 0 into 1, and the one
        // after turns 1 back into 0, so the mode alternates after the first call.
        type = if (type == passwordLoginType) codeLoginType else passwordLoginType
        v.setTag(R.id.kkrecyclerview_item_tag, type)
        // The label names the mode a click switches to, since the tag holds that next mode.
        val typeDesc: String = if (type == codeLoginType) "验证码登陆" else "密码登陆"
        (v as TextView).text = typeDesc

        updateInputVisibility()
    }

    private fun updateInputVisibility() {
        var type = findViewById<TextView>(R.id.tvLoginType).getTag(R.id.kkrecyclerview_item_tag)
        // Tag 0 means code mode is active, so showPassword is false and only the code area shows.
        // Tag 1 shows only the password field.
        val showPassword = type != passwordLoginType
        findViewById<FrameLayout>(R.id.ftCodeCtl)?.visibility = if (showPassword) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.etPassword)?.visibility =
            if (showPassword) View.VISIBLE else View.GONE
    }

    // the tag holds the type the button switches to, so the current type is the other one
    private fun getLoginType(): Int {
        return if (findViewById<TextView>(R.id.tvLoginType).getTag(R.id.kkrecyclerview_item_tag) == passwordLoginType) codeLoginType else passwordLoginType
    }

}
