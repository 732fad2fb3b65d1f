/*
 * Tests of KueRouter against a small route table that setUp registers: two fragment paths, one
 * activity path and one service path. setUp also creates a host activity in whose content pushed
 * fragment routes are later found. One test scans the sources for @Route paths and routed string
 * literals, checks both against MyApplication.ROUTES, and checks that ARouter resolves every
 * loadable entry. The other tests cover push and back, replace, activity routes with extras,
 * ARouter navigation and service instances.
 */
package com.zm.common.router

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.MyApplication
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseApplication
import com.zm.common.PageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Plain targets for the activity and service paths.
 */
class PageActivity : Activity()
class OneService

@RunWith(RobolectricTestRunner::class)
class KueRouterTest {
    private lateinit var host: FragmentActivity

    @Before
    fun setUp() {
        KueRouter.setup(BaseApplication.app, mapOf(
            "/test/page" to PageFragment::class.java.name, "/test/page2" to PageFragment::class.java.name,
            "/test/act" to PageActivity::class.java.name, "/test/service" to OneService::class.java.name))
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * Pending transactions are run first, so the lookup sees the latest push or pop.
     */
    private fun top() = host.supportFragmentManager.apply { executePendingTransactions() }
        .findFragmentById(android.R.id.content)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun everyRoutePathIsInTheTableAndResolvesThroughARouter() {
        // The path is relative to the module's working directory; every file under it is read.
        val files = File("src/main/java").walk().filter { it.isFile }.toList()
        // For a file com/a/B.kt holding `@Route(path = "/x/y") class Foo`, this yields "/x/y" to
        // "com.a.Foo". The lazy `[^{]*?` skips modifiers and other annotations between the
        // annotation and `class`, as long as it crosses no brace.
        val annotated = files.flatMap { f ->
            Regex("@Route\\(path = \"([^\"]+)\"\\)[^{]*?class (\\w+)").findAll(f.readText())
                .map { it.groupValues[1] to f.path.removePrefix("src/main/java/").substringBeforeLast('/').replace('/', '.') + "." + it.groupValues[2] }
        }
        // Requiring at least 9 matches keeps the check from passing when the regex matches
        // nothing.
        assertTrue(annotated.size >= 9)
        // The path is the failure message; the expected value is the annotated class.
        annotated.forEach { (path, cls) -> assertEquals(path, cls, MyApplication.ROUTES[path]) }
        // Collects each string literal starting with "/" that is the first argument of push,
        // replace, service, init or build.
        val called = files.flatMap { f ->
            Regex("(?:push|replace|service|init|build)\\(\\s*\"(/[^\"]+)\"").findAll(f.readText()).map { it.groupValues[1] }
        }.toSet()
        assertTrue(called.size >= 13)
        called.forEach { assertTrue(it, it in MyApplication.ROUTES) }
        // Names that cannot be loaded are skipped, and so are paths ending in "/service";
        // completion fills the card's destination from the table.
        MyApplication.ROUTES.forEach { (path, name) ->
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { return@forEach }
            if (path.endsWith("/service")) return@forEach
            val card = ARouter.getInstance().build(path)
            LogisticsCenter.completion(card)
            assertEquals(path, cls, card.destination)
        }
    }

    @Test
    fun pushShowsFragmentWithArgumentsAndBackPopsIt() {
        KueRouter.push("/test/page")
        idle()
        val root = top() as PageFragment
        KueRouter.push("/test/page2", mapOf("flag" to true))
        idle()
        val page = top() as PageFragment
        // The second page is a new instance, received the "flag" argument and is visible.
        assertTrue(page !== root && page.flag && page.isVisible)
        KueRouter.back()
        idle()
        assertSame(root, top())
        // Fragments are tagged with their route path, so after back the second path's tag is gone.
        assertNull(host.supportFragmentManager.findFragmentByTag("/test/page2"))
    }

    @Test
    fun replaceTakesThePlaceOfTheTopScreen() {
        KueRouter.push("/test/page")
        // The replace is queued before idling. Afterwards only one fragment remains, with no back
        // stack entry.
        KueRouter.replace("/test/page2", anim = false)
        idle()
        assertEquals("/test/page2", top()!!.tag)
        assertEquals(1, host.supportFragmentManager.fragments.size)
        assertEquals(0, host.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun pushOfActivityRouteStartsItWithArguments() {
        // Route arguments arrive as intent extras of the started activity.
        KueRouter.push("/test/act", mapOf("tab_id" to 3, "title" to "t"), Animations.DEFAULT, false)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PageActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("tab_id", 0))
        assertEquals("t", intent.getStringExtra("title"))
    }

    @Test
    fun aRouterNavigationReachesTheSameTable() {
        ARouter.getInstance().build("/test/act").withBoolean("isImg", true).navigation()
        val intent = shadowOf(BaseApplication.app).nextStartedActivity
        assertEquals(PageActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("isImg", false))
    }

    @Test
    fun serviceIsOneInstancePerPath() {
        val one = KueRouter.service("/test/service")
        assertNotNull(one)
        assertSame(one, KueRouter.service("/test/service"))
        // An unknown path gives null.
        assertNull(KueRouter.service("/test/none"))
    }
}
