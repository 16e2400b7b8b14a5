package com.zalnefen.nicenglish

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslError
import android.os.Looper.getMainLooper
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.zalnefen.nicenglish.utils.Utils
import com.zalnefen.nicenglish.utils.ViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun siteButtonOpensTheSiteThroughViewClient() {
        val main = launch()
        main.btnSite.performClick()
        val web = follow(main, WebActivity::class.java)
        val view = web.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(Utils.SITE, shadowOf(view).lastLoadedUrl)
        assertTrue(shadowOf(view).webViewClient is ViewClient)
    }

    @Test
    fun viewClientKeepsOnlyTheSiteInside() {
        val client = ViewClient(Robolectric.setupActivity(Activity::class.java))
        for ((url, outside) in listOf("https://learning-site.example/post" to false, "https://other.example/" to true)) {
            assertEquals(outside, client.shouldOverrideUrlLoading(null, url))
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            assertEquals(outside, client.shouldOverrideUrlLoading(null, request))
        }
    }

    @Test
    fun sslErrorAsksContinueOrCancel() {
        val client = ViewClient(Robolectric.setupActivity(Activity::class.java))
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            client.onReceivedSslError(null, handler, SslError(SslError.SSL_EXPIRED, null as android.net.http.SslCertificate?, Utils.SITE))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Certificate has expired. Do you want to continue anyway?", shadowOf(dialog).message)
            dialog.getButton(button).performClick()
            shadowOf(getMainLooper()).idle()
        }
        assertEquals(listOf("proceed", "cancel"), answers)
    }

    @Test
    fun aboutButtonShowsTheVersion() {
        val main = launch()
        main.btnAbout.performClick()
        val about = follow(main, AboutActivity::class.java)
        val text = about.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertTrue(text.text.contains(BuildConfig.VERSION_NAME))
    }
}
