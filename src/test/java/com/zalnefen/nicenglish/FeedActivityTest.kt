/*
 * Robolectric tests of the feed screen, fed by a local Python server that serves the file
 * target/site/feed. The lazy site value starts the server once per JVM, and each test rewrites the
 * file through serve before opening the feed. openFeed goes from MainActivity's last-posts button
 * through follow. rows then waits with idleUntil until the feed has loaded and reads each row as
 * "title: date".
 */
package com.zalnefen.nicenglish

import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The learning-site stand-in, stubs/site.py, serving target/site/feed for the whole run. */
private val site by lazy {
    // inheritIO sends the server's output to the test console, and the shutdown hook kills the
    // server when the JVM exits.
    val process = ProcessBuilder("python3", "stubs/site.py", "target/site").inheritIO().start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    // Polls up to 100 times, 100 ms apart (about 10 s), until port 443 accepts a connection. If it
    // never does, the loop just ends and the tests fail later.
    for (i in 1..100) if (runCatching { Socket("127.0.0.1", 443).close() }.isSuccess) break else Thread.sleep(100)
    // mkdirs creates target/site so that writeText in serve can create the file; the lazy value is
    // that File.
    File("target/site/feed").apply { parentFile.mkdirs() }
}

/** Serves an RSS feed of items given as title to link. */
private fun serve(vararg items: Pair<String, String>) =
    site.writeText("<rss><channel>" + items.joinToString("") { (title, link) ->
        "<item><title>$title</title><link>$link</link><pubDate>$title date</pubDate></item>"
    } + "</channel></rss>")

@RunWith(RobolectricTestRunner::class)
class FeedActivityTest {

    private fun openFeed(): FeedActivity {
        val main = launch()
        main.btnLastPosts.performClick()
        return follow(main, FeedActivity::class.java)
    }

    private fun rows(activity: FeedActivity): List<String> {
        val list = activity.findViewById<LinearLayout>(R.id.linearToRemove)
        // Waits for rows to exist and for refreshing to stop, so a pull's reload is read only
        // after it finishes. An empty feed never meets this, so the empty-feed test does not call
        // rows.
        idleUntil { list.childCount > 0 && !activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        // The date column comes from serve's pubDate "$title date", giving for example "One: One
        // date".
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            "${row.findViewById<TextView>(R.id.title).text}: ${row.findViewById<TextView>(R.id.pub_date).text}"
        }
    }

    @Test
    fun listsLinkedPostsAndOpensOne() {
        serve("One" to "/one", "Two" to "/two", "None" to "", "Three" to "/three")
        val activity = openFeed()
        // Only One and Two are expected: neither the item with an empty link nor Three after it
        // shows as a row.
        assertEquals(listOf("One: One date", "Two: Two date"), rows(activity))

        // Child 1 is the Two row. The started intent carries the link exactly as served, the
        // relative "/two".
        activity.findViewById<LinearLayout>(R.id.linearToRemove).getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(".WEB", intent.action)
        assertEquals("/two", intent.getStringExtra("URL"))
    }

    @Test
    fun pullReplacesTheRows() {
        serve("One" to "/one")
        val activity = openFeed()
        assertEquals(listOf("One: One date"), rows(activity))

        serve("New" to "/new", "Two" to "/two")
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Down at y=10, a move to 200 (190 past the down point, beyond touch slop) lets the layout
        // take the gesture, and up at 400 fires the refresh.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 400f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))
        }
        // The old One row is gone, so a refresh replaces the rows rather than appending to them.
        assertEquals(listOf("New: New date", "Two: Two date"), rows(activity))
    }

    @Test
    fun emptyOrBrokenFeedToastsAndCloses() {
        serve()
        val empty = openFeed()
        idleUntil { empty.isFinishing }
        site.writeText("not a feed")
        val broken = openFeed()
        idleUntil { broken.isFinishing }
        assertEquals("Sin resultados", ShadowToast.getTextOfLatestToast())
        // One toast per case, so the unparseable feed shows the same "Sin resultados" message as
        // the empty one.
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
