/*
 * Splash screen that waits 2000 ms and then routes either to the guide or to MainActivity.
 * ignoreClicked is shared between the skip handler and the delayed task, so tapping skip and the
 * timer firing cannot both open MainActivity. The skip button is shown only once the guide_open
 * preference is non-empty. While the splash shows, the city code is fetched through InitialInfo if
 * none is cached. onDestroy removes the pending task and detaches InitialInfo.
 */
package com.melnera.chameleonmuseum.ui

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.melnera.chameleonmuseum.MainActivity
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.providerImpl.InitialInfo
import com.melnera.chameleonmuseum.ui.login.GuideActivity
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.helper.PrefHelper

public class StartActivity : KKCompatActivity(), View.OnClickListener {
    public var initialInfo: InitialInfo? = null
    /**
     * Set by the skip button so a splash task that runs after the skip does not open MainActivity
     * a second time.
     */
    private var ignoreClicked: Boolean? = false
    private var splashTask: Runnable? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must come before setContentView, otherwise Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        setContentView(R.layout.activity_start)
        // The same key is passed to the guide as flagKey.
        val guideSeen: Boolean = CheckUtil.isNotEmpty(PrefHelper.getString("guide_open"))
        if (guideSeen) {
            findViewById<TextView>(R.id.tvIgnore).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvIgnore).setOnClickListener(this)
        }
        // After 2000 ms, a first run goes to the guide. Later runs open MainActivity and finish
        // this screen, unless the skip button already did; the guide path leaves it open.
        splashTask = Runnable {
            runOnUiThread(Runnable {
                if (!guideSeen) {
                    val args: Bundle = Bundle()
                    fillGuideArgs(args)
                    UI.startActivity(GuideActivity::class.java, args)
                } else if (ignoreClicked != true) {
                    UI.startActivity(MainActivity::class.java)
                    finish()
                }
            } )
        }
        findViewById<ImageView>(R.id.ivSplash).postDelayed(splashTask, 2000)
        // InitialInfo is always created, so onDestroy can detach it, but getCityCode runs only
        // when sys_cities_info is empty.
        initialInfo = InitialInfo()
        val localCityCode: String? = PrefHelper.getString("sys_cities_info")
        if (CheckUtil.isEmpty(localCityCode)) {
            initialInfo?.run {
                this.getCityCode()
            }
        }
    }

    /**
     * Joins the guide image resource ids with a trailing comma, so ids 11 and 12 give "11,12,". It
     * also passes the preference key and value that the guide receives.
     */
    private fun fillGuideArgs(args: Bundle) {
        val imagesRes: IntArray = intArrayOf(R.mipmap.img_guide_01, R.mipmap.img_guide_02, R.mipmap.img_guide_03, R.mipmap.img_guide_04, R.mipmap.img_guide_05)
        var res: String = ""
        imagesRes.forEach {
            res += "$it,"
        }
        args.putString("imagesRes", res)
        args.putString("flagKey", "guide_open")
        args.putString("flagValue", "guideYes")
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Drops the splash drawable so the view no longer holds the image, and the pending splash
        // task so it neither opens a screen nor holds this one.
        val ivSplash: ImageView? = findViewById<ImageView>(R.id.ivSplash)
        ivSplash?.run {
            ivSplash.setImageDrawable(null)
            ivSplash.removeCallbacks(splashTask)
        }
        // Detaches InitialInfo when the screen is destroyed.
        initialInfo?.run {
            this.detach()
        }
    }

    public override fun onClick(v: View?) {
        if (v != null) {
            // Only tvIgnore is handled, and any other view id does nothing.
            when (true) {
                (v.id == R.id.tvIgnore) -> {
                    ignoreClicked = true
                    UI.startActivity(MainActivity::class.java)
                    finish()
                }
                else -> {}
            }
        }
    }
}
