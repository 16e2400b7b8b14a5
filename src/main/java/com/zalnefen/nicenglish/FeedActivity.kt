/*
 * Shows a feed's items as a tappable list, loaded on creation and again on each swipe-to-refresh.
 * refreshData does its work on a background thread. It clears the list and starts the spinner
 * through runOnUiThread, then fetches the items from Utils.FEED with RSSParser. It inflates one
 * row per item, posts each row to the UI thread, and finally stops the spinner. Tapping a row
 * starts the ".WEB" action with that item's link in the "URL" extra.
 */
package com.zalnefen.nicenglish

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalnefen.nicenglish.utils.RSSItem
import com.zalnefen.nicenglish.utils.RSSParser
import com.zalnefen.nicenglish.utils.Utils

class FeedActivity : AppCompatActivity() {
    /**
     * Rows are appended here, and it is emptied at the start of each refresh so rows do not pile
     * up across refreshes.
     */
    private lateinit var linearToRemove: LinearLayout
    private lateinit var mInflater: LayoutInflater
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed)

        linearToRemove = findViewById(R.id.linearToRemove)
        swipeRefreshLayout = findViewById(R.id.swipeRefresh)
        mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        swipeRefreshLayout.setOnRefreshListener { refreshData() }
        refreshData()
    }

    private fun refreshData() {
        Thread {
            runOnUiThread {
                swipeRefreshLayout.isRefreshing = true
                linearToRemove.removeAllViews()
            }

            val items: List<RSSItem> = RSSParser().getRSSFeedItems(Utils.FEED)
            // Rows are added in feed order until the first item whose link is empty; that item and
            // every later one get no row.
            for (item in items) {
                if (item.link != "") {
                    val layout = mInflater.inflate(R.layout.item_rss, null) as LinearLayout
                    layout.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    // The listener captures this item, so each row opens its own link.
                    layout.setOnClickListener {
                        val intent = Intent(".WEB")
                        intent.putExtra("URL", item.link)
                        startActivity(intent)
                    }

                    val title = layout.findViewById<TextView>(R.id.title)
                    val pubDate = layout.findViewById<TextView>(R.id.pub_date)

                    title.text = item.title
                    pubDate.text = item.pubdate

                    runOnUiThread {
                        linearToRemove.addView(layout)
                    }
                } else {
                    break
                }
            }

            // An empty feed shows a short toast and closes the screen instead of leaving an empty
            // list.
            if (items.isEmpty()) {
                runOnUiThread {
                    Toast.makeText(this@FeedActivity, "Sin resultados", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            // Posted after every row addition, so the spinner stops only once the queued rows have
            // been handled on the UI thread.
            runOnUiThread { swipeRefreshLayout.isRefreshing = false }

        }.start()
    }
}
