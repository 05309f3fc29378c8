// Stand-in for com.dafangya.pay.JPay (JPay payment wrapper): only its result listener, shared by WeiXinPay and Alipay.
package com.dafangya.pay;

public final class JPay {

    private JPay() {
    }

    public interface JPayListener {
        /** Paid; result is the payment channel's result string (null when the channel gives none). */
        void onPaySuccess(String result);

        /** Not paid; error_code says why (see WeiXinPay / Alipay constants), message is never null. */
        void onPayError(int error_code, String message);

        /** The payer cancelled. */
        void onPayCancel();
    }
}
