package com.melnera.chameleonmuseum

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start in its host here, Robolectric (README: "Start"): the backend stand-in on loopback, the real
 * CMApplication, the manifest's launcher activity, its 2 s splash on to the screen that follows; a PNG of each
 * screen it reaches goes to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("Backend stand-in: " + Backend.server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(type, launch).setup().get()
        shoot(splash, "1-" + type.simpleName)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val intent = shadowOf(app).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        val nextType = Class.forName(intent.component!!.className) as Class<Activity>
        val next = Robolectric.buildActivity(nextType, intent).setup().get()
        idleUntil("first screen", 3000) { true }
        shoot(next, "2-" + nextType.simpleName)
    }

    private fun shoot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
    }
}
