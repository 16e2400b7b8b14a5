/*
 * Robolectric tests of WebActivity and ViewClient, plus AboutActivity's version text. One test
 * follows the main screen's site button and checks that the WebView loads Utils.SITE through a
 * ViewClient. The others call a shared ViewClient directly, checking which URLs it keeps inside
 * the screen and that its SSL error dialog always cancels.
 */
package com.zalnefen.nicenglish

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper.getMainLooper
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.zalnefen.nicenglish.utils.Utils
import com.zalnefen.nicenglish.utils.ViewClient
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Built on a bare Activity, so the client tests run without WebActivity.
     */
    private val client = ViewClient(Robolectric.setupActivity(Activity::class.java))

    @Test
    fun siteButtonOpensTheSiteThroughViewClient() {
        val main = launch()
        main.btnSite.performClick()
        val view = shadowOf(follow(main, WebActivity::class.java)).contentView as WebView
        // The WebView receives Utils.SITE unchanged through the URL extra.
        assertEquals(Utils.SITE, shadowOf(view).lastLoadedUrl)
        assertTrue(shadowOf(view).webViewClient is ViewClient)
    }

    @Test
    fun viewClientKeepsOnlyTheSiteInside() {
        // false lets the WebView load the page itself; true means the client took the URL, so it
        // leaves the screen.
        for ((url, outside) in listOf("https://learning-site.example/post" to false, "https://other.example/" to true)) {
            // A null WebView is passed, so these paths of ViewClient must not use the view.
            assertEquals(outside, client.shouldOverrideUrlLoading(null, url))
            // A request whose getUrl() gives the address (the only member ViewClient reads)
            val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) }
            assertEquals(outside, client.shouldOverrideUrlLoading(null, request as WebResourceRequest))
        }
    }

    @Test
    fun sslErrorNeverProceeds() {
        val answers = mutableListOf<String>()
        // Records each answer instead of loading anything.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            // A null certificate is enough; only the error code decides the message.
            client.onReceivedSslError(null, handler, SslError(SslError.SSL_EXPIRED, null as SslCertificate?, Utils.SITE))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Certificate has expired. The page was not opened.", shadowOf(dialog).message)
            dialog.getButton(button).performClick()
            // Runs any work the button click posted to the main looper before the next round.
            shadowOf(getMainLooper()).idle()
        }
        // Both the positive and the negative button end in cancel.
        assertEquals(listOf("cancel", "cancel"), answers)
    }

    @Test
    fun aboutButtonShowsTheVersion() {
        val main = launch()
        main.btnAbout.performClick()
        val text = shadowOf(follow(main, AboutActivity::class.java)).contentView as TextView
        assertTrue(text.text.contains(BuildConfig.VERSION_NAME))
    }
}
