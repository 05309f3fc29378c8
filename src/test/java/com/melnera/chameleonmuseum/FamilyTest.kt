/*
 * Robolectric tests of the Mine tab's profile header and children list, and of adding and editing
 * a child in EditChildActivity, checked against the server at Backend.server. The top-level
 * helpers call that server directly over HttpURLConnection, sending the token stored under
 * login_token, so each test first runs seededLogin through login() before it builds any screen.
 * mine() builds MainActivity on the Mine page, row() finds a child's bound list row by name, and
 * edit() fills the child form and submits it. Names built from System.nanoTime() % 100000 keep the
 * children one test adds apart from those already on the server.
 */
package com.melnera.chameleonmuseum

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.lib2.helper.Bundler
import com.melnera.chameleonmuseum.ui.family.EditChildActivity
import com.melnera.chameleonmuseum.ui.mine.ChildrenFragment
import com.melnera.chameleonmuseum.ui.item.model.ChildItemBean
import com.melnera.chameleonmuseum.ui.item.model.EmptyItemBean
import com.melnera.chameleonmuseum.ui.mine.MineFragment
import com.zenmetor.recyceler.list.KKRecyclerAdapter
import com.yuyh.library.imgsel.ui.ISListActivity
import com.zenmetor.ui.helper.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** The stand-in's own answer to a call with the stored token (the test's view of the backend). */
internal fun backendCall(path: String, body: String? = null): JSONObject {
    // With no body this is a plain GET; a non-null body sets doOutput, which makes
    // HttpURLConnection send a POST carrying the JSON text.
    val c = URL(Backend.server.baseUrl() + path).openConnection() as HttpURLConnection
    // The token header is read from preferences, so a caller needs a logged-in state first or the
    // header carries null.
    c.setRequestProperty("token", PrefHelper.getString("login_token"))
    if (body != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    // The whole reply is read as UTF-8 and parsed as one JSON object; an error status makes
    // inputStream throw an IOException rather than return.
    return JSON.parseObject(c.inputStream.readBytes().toString(Charsets.UTF_8))
}

internal fun backendProfile(): JSONObject = backendCall("user/profile").getJSONObject("data")

/**
 * Each childList entry is cast to JSONObject, so an entry of any other kind throws
 * ClassCastException.
 */
internal fun backendChildren() = backendProfile().getJSONArray("childList").map { it as JSONObject }

/**
 * Writes the same fixed base64-decoded bytes to p.png in the app cache on every call, overwriting
 * any earlier file, and returns that file for use as a picked image.
 */
internal fun pngFile(): File = File(RuntimeEnvironment.getApplication().cacheDir, "p.png").apply {
    writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
}

/**
 * The picker's reply is an Intent whose result string-array extra holds the one path.
 */
internal fun pickerResult(path: String) = Intent().putStringArrayListExtra("result", arrayListOf(path))

@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    @Before
    fun login() = seededLogin()

    // Marks the app as already opened before MainActivity starts; pager item 3 is the Mine page,
    // and single() fails unless exactly one MineFragment is attached.
    private fun mine(): MineFragment {
        PrefHelper.put("user_first_open", "not_first")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.viewPager.currentItem = 3
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    private fun children(mine: MineFragment) = mine.childFragmentManager.findFragmentById(R.id.fragmentChildren) as ChildrenFragment

    // Looks up the first ChildItemBean with that name and scrolls to it so a view holder gets
    // bound; the view is returned only when its tvName shows the name, and an unknown name gives
    // index -1, which finds no holder and so returns null.
    private fun row(mine: MineFragment, name: String): View? {
        val rv = children(mine).recyclerView
        val i = (rv.adapter as KKRecyclerAdapter).items.indexOfFirst { (it as? ChildItemBean)?.childName == name }
        if (i >= 0) rv.scrollToPosition(i)
        return rv.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<TextView>(R.id.tvName).text.toString() == name }
    }

    // tvAdd submits the form in both add and edit mode.
    private fun edit(act: EditChildActivity, name: String, id: String) {
        act.findViewById<TextView>(R.id.etName).text = name
        act.findViewById<TextView>(R.id.etID).text = id
        act.findViewById<TextView>(R.id.tvAdd).click()
    }

    @Test
    fun mineShowsProfileAndChildren() {
        // The expected name and child list come from the server before the screen is built, so the
        // waits below compare against them.
        val p = backendProfile()
        val mine = mine()
        val name = p.getString("userName")
        idleUntil("profile shown") { mine.requireView().findViewById<TextView>(R.id.tvName).text.toString() == name }
        for (c in p.getJSONArray("childList")) idleUntil("row") { row(mine, (c as JSONObject).getString("childName")) != null }
        assertEquals(name, PrefHelper.getString("user_name"))
        // a profile that arrives once the page's view is gone is still stored
        mine.parentFragmentManager.beginTransaction().detach(mine).commitNow()
        // An empty key with a bundle holding name and userPortait feeds a profile straight to the
        // detached fragment; the -后 suffix tells this stored name apart from the first one.
        mine.onCall("", Bundler.create().putString("name", "$name-后").putString("userPortait", "").build())
        assertEquals("$name-后", PrefHelper.getString("user_name"))
    }

    @Test
    fun profileWithoutDataShowsTheTipWhichOpensNothing() {
        // The first load must finish and settle before the refresh below, so that the data:null
        // reply is the one the list shows.
        val list = children(mine())
        val rv = list.recyclerView
        idleUntil("children") { (rv.adapter as KKRecyclerAdapter).items.isNotEmpty() }
        Thread.sleep(300)
        idleUntil("idle") { true }
        // With data null the list holds only an EmptyItemBean, the tip row.
        withAnswer("""{"code":"0000","msg":"ok","data":null}""") {
            list.onCall("refresh", null)
            idleUntil("tip row") { (rv.adapter as KKRecyclerAdapter).items.singleOrNull() is EmptyItemBean }
        }
        settle("tip row") { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.click()
        // Tapping the tip row must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun addChildWithPortrait() {
        mine().requireView().findViewById<TextView>(R.id.tvAddBaby).click()
        val act = nextActivity(EditChildActivity::class.java)
        // ivPhoto opens the ISListActivity picker, whose result is then fed back with the path of
        // the cached PNG.
        act.findViewById<View>(R.id.ivPhoto).click()
        val pick = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ISListActivity::class.java.name, pick.component!!.className)
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, pickerResult(pngFile().path))
        // A five-digit suffix keeps names from clashing across runs; for example, a nanoTime
        // ending in 123456789 gives 添加56789.
        val name = "添加" + System.nanoTime() % 100000
        edit(act, name, "110101201001011234")
        idleUntil("added") { act.isFinishing }
        val child = backendChildren().single { it.getString("childName") == name }
        // The portrait must have been uploaded, so the server stores it as a URL under upload/.
        assertTrue(child.getString("childPortrait").startsWith(Backend.server.baseUrl() + "upload/"))
    }

    @Test
    fun addChildRefusesIncompleteForm() {
        // Each refusal is identified by its toast: the name is checked first, then the ID, then
        // the agreement tick.
        val before = backendChildren().size
        val act = Robolectric.buildActivity(EditChildActivity::class.java).setup().get()
        edit(act, "", "110101201001011234")
        assertEquals("请输入孩子的姓名", lastToast())
        edit(act, "小红", "")
        assertEquals("请输入孩子身份证号码", lastToast())
        act.findViewById<View>(R.id.iBCheck).click()
        edit(act, "小红", "110101201001011234")
        assertEquals("请勾选添加说明协议", lastToast())
        // The pause and the idle pass give any request the taps might have started time to land
        // before the activity and the server count are checked.
        Thread.sleep(300)
        idleUntil("idle") { true }
        assertFalse(act.isFinishing)
        assertEquals(before, backendChildren().size)
    }

    @Test
    fun editChildFromMine() {
        val old = "改前" + System.nanoTime() % 100000
        // The child is added through the API before the screen opens, so MainActivity's first load
        // already lists it.
        backendCall("user/child/add", """{"name":"$old","idNum":"110101201001011234"}""")
        val mine = mine()
        idleUntil("row") { row(mine, old) != null }
        row(mine, old)!!.click()
        val act = nextActivity(EditChildActivity::class.java)
        assertEquals(old, act.text(R.id.etName))
        // The loaded ID is kept and only the name changes; the -改 suffix marks the saved edit.
        edit(act, "$old-改", act.text(R.id.etID))
        idleUntil("saved") { act.isFinishing }
        assertTrue(backendChildren().any { it.getString("childName") == "$old-改" })
    }
}
