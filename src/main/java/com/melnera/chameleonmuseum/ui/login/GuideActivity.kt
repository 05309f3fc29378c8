/*
 * Shows a full-screen, swipeable set of guide images whose resource ids come from a
 * comma-separated intent extra. onCreate parses those ids into imageIds, and the selection
 * listener reads them so the start button appears only on the last image. When the user drags past
 * the end or taps the start button, exitGuide stores the flag pair from the intent and opens
 * MainActivity, and then the activity finishes. The back key is swallowed, so those two paths are
 * the only way out.
 */
package com.melnera.chameleonmuseum.ui.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.zenmetor.ui.helper.PrefHelper
import com.melnera.chameleonmuseum.MainActivity
import com.melnera.chameleonmuseum.R
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.UI
import com.zenmetor.ui.base.Numb
import com.zenmetor.ui.helper.CheckUtil

class GuideActivity : KKCompatActivity() {

    var startButton: TextView? = null
    private var imageIds: IntArray? = null
    var imagesLayout: SwitchImagesLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_activity_guide)
        startButton = findViewById<TextView>(R.id.start_button)
        imagesLayout = findViewById<SwitchImagesLayout>(R.id.images_layout)

        intent?.let {
            val imgIdStr = it.getStringExtra("imagesRes")
            imgIdStr?.let {
                val images = Regex(",").split(it).toTypedArray()
                // the last entry is skipped when it is empty
                val lastEmpty = !CheckUtil.isNotEmpty(images.last())
                // Example: "12,34," splits into three entries with an empty last one, so the array
                // holds two ids. Only the final entry is checked, so any other entry goes to
                // Numb.parseInt as it is.
                var imagesId = IntArray(images.size - (if (lastEmpty) 1 else 0))
                for (i in imagesId.indices) {
                    imagesId[i] = Numb.parseInt(images[i])
                }
                imageIds = imagesId
                imagesLayout?.setImagesRes(imagesId)
            }

            // The indicator stays visible unless the extra is present and set to false.
            if(!it.getBooleanExtra("showIndicator", true)) {
                imagesLayout?.findViewById<View>(R.id.scrollIndicatorDown)?.visibility = View.GONE
            }
        }


        imagesLayout?.setDragListener(object : SwitchImagesLayout.onDragListener {
            override fun onDragComplete() {
                exitGuide()
                finish()
            }
        })

        imagesLayout?.setImageSelectedListener(object : SwitchImagesLayout.OnImageSelectedListener {

            override fun onImageSelected(position: Int) {
                val imgSize = imageIds?.size ?: 0
                // With three images the button appears only at position 2. Without the extra,
                // imageIds is null, the size is 0, and the button stays hidden.
                if (imgSize > 0 && (position + 1) == imgSize) {
                    startButton?.visibility = View.VISIBLE
                } else {
                    startButton?.visibility = View.GONE
                }
            }
        })

        startButton?.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                exitGuide()
                finish()
            }
        })

        // Hides the status and navigation bars in sticky immersive mode, so the guide fills the
        // whole screen.
        findViewById<View>(R.id.main).systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    }

    private fun exitGuide() {
        // Runs before MainActivity starts, so the flag is already saved when MainActivity opens.
        // The key and value written come entirely from the launching intent.
        intent?.let { PrefHelper.put(it.getStringExtra("flagKey"), it.getStringExtra("flagValue")) }
        UI.startActivity(MainActivity::class.java)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key keeps the user in the guide until the drag or the button ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
