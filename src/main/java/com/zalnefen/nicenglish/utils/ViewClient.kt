/*
 * Keeps a WebView on the app's own host and refuses pages with certificate problems. Both URL
 * hooks compare the link's host with Utils.HOST and return true for other hosts, which tells the
 * WebView not to load them itself. On an SSL error a dialog made from the stored builder explains
 * the problem, and every way of closing it cancels the load.
 */
package com.zalnefen.nicenglish.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog

class ViewClient(context: Context) : WebViewClient() {
    /**
     * Created once with the given context and reused to create a new dialog for each SSL error.
     */
    private val builder: AlertDialog.Builder = AlertDialog.Builder(context)

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url)
        // The comparison is case-sensitive, and a URL with no host yields true, so it is not
        // loaded.
        return !uri.host.equals(Utils.HOST, ignoreCase = false)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val uri = request.url
            return uri.host != Utils.HOST
        }
        // Below Lollipop every URL passed here is refused.
        return true
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
        val alertDialog = builder.create()
        // Error codes not listed fall back to a generic text.
        var message = when (error.primaryError) {
            SslError.SSL_NOTYETVALID -> "Certificate is not yet valid."
            SslError.SSL_EXPIRED -> "Certificate has expired."
            SslError.SSL_IDMISMATCH -> "Certificate ID is mismatched."
            SslError.SSL_UNTRUSTED -> "Certificate is untrusted."
            else -> "Certificate error."
        }
        message = "$message The page was not opened."
        alertDialog.setTitle("SSL Certificate Error")
        alertDialog.setMessage(message)
        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE, "OK"
        ) { _, _ -> handler.cancel() }
        alertDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, "Cancel"
        ) { _, _ -> handler.cancel() }
        // Dismissing by back press or outside touch also cancels, so no path lets the load
        // proceed.
        alertDialog.setOnCancelListener { handler.cancel() }
        alertDialog.show()
    }
}
