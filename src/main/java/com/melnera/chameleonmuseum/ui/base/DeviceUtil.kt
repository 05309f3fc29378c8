/*
 * Reads device and app facts. The version name comes from the package manager, and the model and
 * OS release from Build. A device id is made by hashing the Android id, serial and Wi-Fi MAC with
 * md5 into uppercase hex. formatTimestamp renders times in a fixed GMT+8 zone.
 */
package com.melnera.chameleonmuseum.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * 获取设备相关信息
 */
object DeviceUtil {

    /**
     * 获取App版本名
     */
    fun getAppVersionName(context: Context): String? {
        // Stays null when the package lookup fails, so callers must handle a null version name.
        var versionName: String? = null
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    /**
     * 获取设备型号
     */
    fun getDeviceModel(): String {
        return Build.MODEL
    }


    /**
     * 获取系统版本号
     */
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // The parts are joined as text, so a null MAC or Android id contributes the literal "null"
        // rather than failing.
        val id = androidID + Build.SERIAL + getWifiMacAddress(context)
        return md5(id).uppercase()
    }

    @SuppressLint("MissingPermission")
    fun getWifiMacAddress(context: Context): String? {
        try {
            // Any failure, such as a missing Wi-Fi service, becomes a null result instead of an
            // exception.
            val wifiInfo = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
            return wifiInfo?.macAddress
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * 对字符串MD5加密
     */
    fun md5(s: String): String {
        return try {
            val messageDigest = MessageDigest.getInstance("md5")
            val bytes = messageDigest.digest(s.toByteArray())
            val sb = StringBuilder()
            for (b in bytes) {
                // Masking with 0xFF turns a signed byte into 0..255, and single-digit hex values
                // get a leading zero. Byte 0x0A becomes "0a", so a digest always gives 32
                // lowercase hex characters.
                val i = b.toInt() and 0xFF
                val temp = Integer.toHexString(i)
                if (temp.length == 1) {
                    sb.append("0")
                }
                sb.append(temp)
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            // If the algorithm is unavailable, the input itself is returned unhashed.
            s
        }

    }

    /**
     * 时间戳格式化处理
     */
    fun formatTimestamp(signTime: Long): String {
        val date = Date(signTime)
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.format(date)
    }
}
