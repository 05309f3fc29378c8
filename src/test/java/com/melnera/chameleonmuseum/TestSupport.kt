package com.melnera.chameleonmuseum

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melnera.chameleonmuseum.backend.BackendServer
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.GenerateOrderModel
import com.melnera.chameleonmuseum.provider.model.PayOrderModel
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.OrderPst
import com.melnera.chameleonmuseum.ui.item.model.ClassApplyDetailModel
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** The backend stand-in, started once on loopback; the app reaches it through the "gist.baseUrl" setting. */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("gist.baseUrl", it.baseUrl()) }
    }
}

/** Runs [block] with the app pointed at a loopback server giving [json] to every request: answers the stand-in never gives. */
fun <T> withAnswer(json: String, block: () -> T): T {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { ex ->
        val body = json.toByteArray()
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
    server.start()
    val before = Backend.server.baseUrl()
    System.setProperty("gist.baseUrl", "http://127.0.0.1:${server.address.port}/")
    try {
        return block()
    } finally {
        System.setProperty("gist.baseUrl", before)
        server.stop(0)
    }
}

/** Runs the main looper until [done] holds: network answers come from background threads. */
fun idleUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Like [idleUntil], also letting 20 ms of the main looper's clock pass each round, so that layout and posted work run. */
fun settle(what: String, done: () -> Boolean) = idleUntil(what) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    done()
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** Waits for the next activity the app starts and brings it up as Android would. */
fun <T : Activity> nextActivity(type: Class<T>): T {
    var intent: Intent? = null
    idleUntil("start of ${type.simpleName}") {
        intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        intent != null
    }
    check(intent!!.component!!.className == type.name) { "started ${intent!!.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.click() = performClick()

/** Every view of [type] in this view's tree, itself included. */
fun <T : View> all(v: View, type: Class<T>): List<T> =
    if (type.isInstance(v)) listOf(type.cast(v)) else if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), type) } else emptyList()

/** Logs the seeded user in, as the login screen stores it. */
fun seededLogin(mobile: String = "13800138000") {
    Backend.server
    val act = Robolectric.buildActivity(com.melnera.chameleonmuseum.ui.login.LoginActivity::class.java).setup().get()
    act.findViewById<TextView>(R.id.tvLoginType).performClick()
    act.findViewById<TextView>(R.id.etPhone).text = mobile
    act.findViewById<TextView>(R.id.etPassword).text = "123456"
    act.findViewById<TextView>(R.id.tvLogin).performClick()
    idleUntil("login") { act.isFinishing }
}

/** Waits for a presenter's answer. */
fun <T> await(call: (Callback<BaseModel<T>>) -> Unit): BaseModel<T> {
    var r: BaseModel<T>? = null
    call(object : Callback<BaseModel<T>> { override fun onResult(t: BaseModel<T>) { r = t } })
    idleUntil("answer") { r != null }
    return r!!
}

/** Signs the user's first child up for a class through the app's OrderPst; a paid order is reported paid as after Alipay. */
fun placeOrder(classId: String, paid: Boolean): String {
    val pst = OrderPst()
    val child = await<ClassApplyDetailModel> { pst.getCourseApplyDetail(classId, it) }.data!!.children!![0].id!!.toInt()
    val no = await<GenerateOrderModel> { pst.generateOrder(classId, "wx_t", listOf(child), emptyList(), it) }.data!!.orderNo!!
    if (paid) await<String> { pst.feedbackPaySuccess(await<PayOrderModel> { c -> pst.generatePayOrder(no, classId, "1", c) }.data!!.payId!!, "T9", it) }
    return no
}
