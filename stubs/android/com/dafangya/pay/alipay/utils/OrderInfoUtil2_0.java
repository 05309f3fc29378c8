// Stand-in for com.dafangya.pay.alipay.utils.OrderInfoUtil2_0 (JPay's copy of the Alipay demo helper): builds the
// Alipay app-pay order parameters, the URL-encoded order string, and its RSA2/RSA signature from a PKCS8 key.
package com.dafangya.pay.alipay.utils;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OrderInfoUtil2_0 {

    /**
     * The alipay.trade.app.pay request parameters: app_id, biz_content (out_trade_no = payId, total_amount = amount,
     * subject, product_code), charset, method, sign_type (RSA2 or RSA), timestamp (Beijing time), version, and
     * notify_url when given.
     */
    public static Map<String, String> buildOrderParamMap(String appId, String amount, boolean rsa2, String payId,
                                                         String notifyUrl) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", appId);
        JSONObject biz = new JSONObject();
        try {
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", amount);
            biz.put("subject", payId);
            biz.put("out_trade_no", payId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        keyValues.put("biz_content", biz.toString());
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        keyValues.put("timestamp", format.format(new Date()));
        keyValues.put("version", "1.0");
        if (!TextUtils.isEmpty(notifyUrl)) {
            keyValues.put("notify_url", notifyUrl);
        }
        return keyValues;
    }

    /** key=value pairs sorted by key, values URL-encoded, joined with '&'. */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * Signs the sorted, unencoded key=value string with SHA256withRSA (rsa2) or SHA1withRSA using the base64 PKCS8
     * private key; returns "sign=" + the URL-encoded base64 signature, or "" when the key cannot be read.
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String content = join(map, false);
        try {
            byte[] der = Base64.decode(rsaKey, Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) sb.append('&');
            String value = map.get(key) == null ? "" : map.get(key);
            sb.append(key).append('=').append(encode ? urlEncode(value) : value);
        }
        return sb.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
