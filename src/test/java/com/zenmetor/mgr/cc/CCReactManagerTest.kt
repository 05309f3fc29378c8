/*
 * Checks how CCReactManager hands an action bundle to a CCReactCall receiver. invoke must pass the
 * same bundle through, stamp it with the calling context's class name and return the receiver's
 * answer. Bad input must either throw IllegalAccessException or give null, while invokeSafely must
 * let no exception escape.
 */
package com.zenmetor.mgr.cc

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CCReactManagerTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Records each call, notes what "action_source" held during the call, and throws if boom is
     * set.
     */
    private class Rec(val answer: String? = "ok", val boom: Boolean = false) : CCReactCall<String> {
        val calls = mutableListOf<Pair<String, Bundle>>()
        var sourceDuringCall: String? = "unset"
        override fun onCall(action: String, bundle: Bundle): String? {
            calls += action to bundle
            sourceDuringCall = bundle.getString("action_source")
            if (boom) throw IllegalStateException("boom")
            return answer
        }
    }

    @Test
    fun dispatchesTheActionToTheReceiver() {
        val rec = Rec()
        val args = CCBundle.create("refresh").putInt("page", 2).build()
        // The receiver's answer comes back unchanged.
        assertEquals("ok", CCReactManager.invoke<String>(ctx, args, rec))
        assertEquals("refresh", rec.calls.single().first)
        // The receiver gets the very bundle that was built, not a copy, with its extra values
        // intact.
        assertSame(args, rec.calls.single().second)
        assertEquals(2, args.getInt("page"))
        // The source is set to the context's class name before the call and stays in the bundle
        // afterwards.
        assertEquals(ctx.javaClass.name, rec.sourceDuringCall)
        assertEquals(ctx.javaClass.name, args.getString("action_source"))
        // With a null context, invokeSafely still dispatches the action.
        CCReactManager.invokeSafely(null, CCBundle.create("close").build(), rec)
        assertEquals("close", rec.calls[1].first)
    }

    @Test
    fun errorPaths() {
        // Returns true only when invoke throws IllegalAccessException.
        fun throwsIllegalAccess(bundle: Bundle?, target: Any?) = try {
            CCReactManager.invoke<Any>(ctx, bundle, target); false
        } catch (e: IllegalAccessException) { true }
        val rec = Rec()
        // A bundle with no action, a null bundle, and a target that is not a receiver all throw.
        assertTrue(throwsIllegalAccess(Bundle(), rec))
        assertTrue(throwsIllegalAccess(null, rec))
        assertTrue(throwsIllegalAccess(CCBundle.create("go").build(), Any()))
        // A null target and a blank action give null, and neither reaches the receiver.
        assertNull(CCReactManager.invoke<Any>(ctx, CCBundle.create("go").build(), null))
        assertNull(CCReactManager.invoke<Any>(ctx, CCBundle.create("  ").build(), rec))
        assertTrue(rec.calls.isEmpty())
        // The same bad inputs, and a receiver that throws, must all be absorbed by invokeSafely.
        try {
            CCReactManager.invokeSafely(ctx, Bundle(), rec)
            CCReactManager.invokeSafely(ctx, CCBundle.create("go").build(), Any())
            CCReactManager.invokeSafely(ctx, CCBundle.create("go").build(), Rec(boom = true))
        } catch (e: Exception) { fail("invokeSafely let $e through") }
    }
}
