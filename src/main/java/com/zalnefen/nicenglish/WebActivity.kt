package com.zalnefen.nicenglish

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.zalnefen.nicenglish.utils.ViewClient

/**
 * Shows the page of the "URL" extra. ViewClient keeps the site's links inside this screen.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)

        webView.webViewClient = ViewClient(this)
        webView.loadUrl(intent.getStringExtra("URL")!!)
    }
}
