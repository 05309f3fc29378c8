/*
 * Loads the course city list through the shared service, caches it in companion state shared by
 * all instances, and delivers results on the UI thread. Once loaded, later calls answer from the
 * cache, and a failed request delivers null.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.zenmetor.ui.helper.CheckUtil
import io.reactivex.functions.Consumer

class CourseCommonPst : BaseViewPresenter() {


    companion object {
        var citiesLoaded = false
        val cities = HashMap<String, String>()
    }

    // 加载课程城市
    @Synchronized
    fun getCourseCities(callback: Callback<Map<String, String>?>?) {
        // The callback receives the shared cities map itself, not mCities.
        if (citiesLoaded) {
            callback?.let { it.runUI(cities) }
            return
        }

        subscribe(
                Gist.provideService().getOpenCities()
                , Consumer {
            val mCities = HashMap<String, String>()
            val arr = JSON.parseArray(it?.data)
            for (item in arr) {
                val city = item as JSONObject
                if (city.keys.size > 0) {
                    val k = city.keys.elementAt(0)
                    val v = (city.values.elementAt(0))as String
                    if (CheckUtil.isNotEmpty(k) && CheckUtil.isNotEmpty(v)){
                        // Only the first key/value of each object is used, stored value to key:
                        // {"a":"b"} gives mCities["b"] = "a".
                        mCities[v] = k
                    }
                    if(!mCities.isEmpty()){
                        synchronized(cities) {
                            cities.clear()
                            cities.putAll(mCities)
                        }
                    }
                    // This is set for any object with at least one key, even when no pair passed
                    // the emptiness check.
                    citiesLoaded = true
                }
            }
            if (callback != null) {
                callback.runUI(mCities)
            }
        }
        ) {
            callback?.let { callback.runUI(null) }
        }
    }

}
