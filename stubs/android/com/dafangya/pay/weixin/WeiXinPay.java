// Stand-in for com.dafangya.pay.weixin.WeiXinPay (JPay payment wrapper, WeChat side): hands a prepaid order to the
// real WeChat Open SDK (PayReq through IWXAPI.sendReq) and maps the result WeChat delivers to the app's
// WXPayEntryActivity (onPayResult) onto the JPayListener. Without WeChat on the device the payment fails at once.
package com.dafangya.pay.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.dafangya.pay.JPay;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinPay {

    /** WeChat is not installed, or too old to pay. */
    public static final int WEIXIN_VERSION_LOW = 1;
    /** A payment parameter is missing. */
    public static final int PAY_PARAMETERS_ERROR = 2;
    /** WeChat refused the request or reported a failed payment. */
    public static final int PAY_ERROR = 3;

    private static WeiXinPay instance;

    private final IWXAPI wxApi;
    private JPay.JPayListener listener;

    private WeiXinPay(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
    }

    public static synchronized WeiXinPay getInstance(Context context) {
        if (instance == null) {
            instance = new WeiXinPay(context);
        }
        return instance;
    }

    /** The WeChat API the payment goes through; WXPayEntryActivity hands WeChat's answer to it. */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void startWXPay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
                           String timeStamp, String sign, JPay.JPayListener listener) {
        this.listener = listener;
        if (!wxApi.isWXAppInstalled() || wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            fail(WEIXIN_VERSION_LOW, "未安装微信或微信版本过低");
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId)
                || TextUtils.isEmpty(packageValue) || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(timeStamp)
                || TextUtils.isEmpty(sign)) {
            fail(PAY_PARAMETERS_ERROR, "支付参数错误");
            return;
        }
        wxApi.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        if (!wxApi.sendReq(req)) {
            fail(PAY_ERROR, "支付请求发送失败");
        }
    }

    /** WeChat's pay response (BaseResp.errCode / errStr): success, cancel, or an error with its code. */
    public void onPayResult(int errCode, String errStr) {
        JPay.JPayListener current = listener;
        listener = null;
        if (current == null) return;
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            current.onPaySuccess(null);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            current.onPayCancel();
        } else {
            current.onPayError(PAY_ERROR, TextUtils.isEmpty(errStr) ? "支付失败(" + errCode + ")" : errStr);
        }
    }

    private void fail(int code, String message) {
        JPay.JPayListener current = listener;
        listener = null;
        if (current != null) {
            current.onPayError(code, message);
        }
    }
}
