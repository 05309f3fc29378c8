/*
 * Lenient number helpers: each parse method returns 0 for empty input, the literal text "null" or
 * unparsable text, logging the failure through Timber, and formatDouble renders a value with
 * exactly two decimals rounded half up.
 */
package com.zenmetor.ui.base;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * 数字类型
 * 常用的数字类型转换
 */
public class Numb {
  private final static List<String> DATA_TYPES = Arrays.asList("INTEGER", "INT", "LONG",
          "DECIMAL", "FLOAT", "DOUBLE", "STRING", "BYTE", "TYPE", "SHORT");

  /**
   * Examples: 3 gives "3.00" and 0.125 gives "0.13". DecimalFormat uses the default locale's
   * symbols, so the decimal separator may be a comma.
   */
  public static String formatDouble(double dv) {
    DecimalFormat df = new DecimalFormat("0.00");
    df.setRoundingMode(RoundingMode.HALF_UP);

    return df.format(dv);
  }

  public static String formatNumberString(String data) {
    return formatDouble(parseDouble(data));
  }

  public static double parseDouble(String data) {
    if (TextUtils.isEmpty(data) || "null".equals(data)) {
      return 0;
    }
    double dData = 0;
    try {
      dData = Double.valueOf(data);
    } catch (Exception ex) {
      Timber.w("" + ex.getMessage());
    }
    return dData;
  }

  public static float parseFloat(String data) {
    if (TextUtils.isEmpty(data) || "null".equals(data)) {
      return 0;
    }
    float dData = 0;
    try {
      dData = Float.parseFloat(data);
    } catch (Exception ex) {
      Timber.w("" + ex.getMessage());
    }
    return dData;
  }

  /**
   * Integer.parseInt rejects text such as "1.5" and values outside int range, both returning 0;
   * failures here are logged at error level, while the other parsers only warn.
   */
  public static int parseInt(String data) {
    if (TextUtils.isEmpty(data) || "null".equals(data)) {
      return 0;
    }
    int iData = 0;
    try {
      iData = Integer.parseInt(data);
    } catch (Exception ex) {
      Timber.e(ex);
    }
    return iData;
  }
}
