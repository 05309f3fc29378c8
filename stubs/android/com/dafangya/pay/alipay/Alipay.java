// Stand-in for com.dafangya.pay.alipay.Alipay (JPay payment wrapper, Alipay side). Billing is not rebuilt: there is
// no Alipay client behind it, so every payment ends unpaid (onPayError with ALIPAY_PAY_FAILED). The only way to a
// success is a test's own call to setNextPayResultForTests. Like the real SDK, the answer arrives later, posted to
// the main thread.
package com.dafangya.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dafangya.pay.JPay;

import java.util.concurrent.atomic.AtomicReference;

public class Alipay {

    /** Alipay's resultStatus for a failed order payment. */
    public static final int ALIPAY_PAY_FAILED = 4000;

    private static final AtomicReference<String> nextResultForTests = new AtomicReference<>();
    private static Alipay instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Alipay() {
    }

    public static synchronized Alipay getInstance(Context context) {
        if (instance == null) {
            instance = new Alipay();
        }
        return instance;
    }

    /**
     * For tests only. Makes the next startAliPay call (only that one) report onPaySuccess(result) instead of
     * ending unpaid; result is the Alipay result string handed to the listener (e.g. the JSON holding
     * alipay_trade_app_pay_response). null withdraws a queued result. Nothing else can make a payment succeed.
     */
    public static void setNextPayResultForTests(String result) {
        nextResultForTests.set(result);
    }

    /** Pays an order string (the signed app-pay parameters); the listener hears the outcome on the main thread. */
    public void startAliPay(final String orderInfo, final JPay.JPayListener listener) {
        final String result = nextResultForTests.getAndSet(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (result != null) {
                    listener.onPaySuccess(result);
                } else {
                    listener.onPayError(ALIPAY_PAY_FAILED, "订单支付失败");
                }
            }
        });
    }
}
