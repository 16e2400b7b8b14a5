/*
 * Holds the site, feed and external link addresses.
 */
package com.zalnefen.nicenglish.utils

import android.content.Context

object Utils {
    private const val SECURE_CONNECTION = true
    const val HOST = "learning-site.example"
    val SITE = "http${if (SECURE_CONNECTION) "s" else ""}://${HOST}"
    val FEED = "${SITE}/feed"
    const val FACEBOOK = "https://m.facebook.com/example.profile"
    private const val APKLIS = "https://www.apklis.cu/application/"
    /**
     * Appends this app's package name to the store address.
     */
    fun apkAPKLIS(context: Context) = APKLIS + context.packageName
}
