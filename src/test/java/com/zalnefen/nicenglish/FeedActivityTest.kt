package com.zalnefen.nicenglish

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The learning-site stand-in, stubs/site.py, serving target/site for the whole test run. */
object Site {
    private val folder = File("target/site").apply { mkdirs() }
    private val server by lazy {
        val process = ProcessBuilder("python3", "stubs/site.py", folder.path).inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (runCatching { Socket("127.0.0.1", 443).close() }.isSuccess) return@lazy process; Thread.sleep(100) }
        process
    }

    fun serve(feed: String) {
        server
        File(folder, "feed").writeText(feed)
    }
}

private fun item(title: String, link: String) = "<item><title>$title</title><link>$link</link><pubDate>$title date</pubDate></item>"

private fun rss(vararg items: String) = "<rss><channel><title>Site</title>${items.joinToString("")}</channel></rss>"

@RunWith(RobolectricTestRunner::class)
class FeedActivityTest {

    private fun openFeed(): FeedActivity {
        val main = launch()
        main.btnLastPosts.performClick()
        return follow(main, FeedActivity::class.java)
    }

    private fun rows(activity: FeedActivity): List<String> {
        val list = activity.findViewById<LinearLayout>(R.id.linearToRemove)
        idleUntil { list.childCount > 0 && !activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.title).text.toString() + " | " + row.findViewById<TextView>(R.id.pub_date).text
        }
    }

    @Test
    fun listsLinkedPostsAndOpensOne() {
        Site.serve(rss(item("One", "https://learning-site.example/one"), item("Two", "https://learning-site.example/two"),
            item("Unlinked", ""), item("Three", "https://learning-site.example/three")))
        val activity = openFeed()
        assertEquals(listOf("One | One date", "Two | Two date"), rows(activity))

        activity.findViewById<LinearLayout>(R.id.linearToRemove).getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(".WEB", intent.action)
        assertEquals("https://learning-site.example/two", intent.getStringExtra("URL"))
    }

    @Test
    fun pullReplacesTheRows() {
        Site.serve(rss(item("One", "https://learning-site.example/one")))
        val activity = openFeed()
        assertEquals(listOf("One | One date"), rows(activity))

        Site.serve(rss(item("New", "https://learning-site.example/new"), item("Two", "https://learning-site.example/two")))
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 400f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
        }
        assertEquals(listOf("New | New date", "Two | Two date"), rows(activity))
    }

    @Test
    fun emptyOrBrokenFeedToastsAndCloses() {
        for (feed in listOf(rss(), "not a feed")) {
            Site.serve(feed)
            val activity = openFeed()
            idleUntil { activity.isFinishing }
            assertEquals("Sin resultados", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
