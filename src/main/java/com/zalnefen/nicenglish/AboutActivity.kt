/*
 * Builds its whole screen in code: one TextView, with no layout resource, holds the app name and,
 * on a second line, the BuildConfig version name.
 */
package com.zalnefen.nicenglish

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the app's name and version.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        // setPadding takes pixels, not dp, so the margin looks smaller on denser screens.
        text.setPadding(48, 48, 48, 48)
        text.text = "${getString(R.string.app_name)}\nVersión ${BuildConfig.VERSION_NAME}"
        setContentView(text)
    }
}
