/*
 * Runs the start screen: four image buttons share one onClick handler, and each opens another
 * screen or an external page, while the options menu offers a share action. On creation it also
 * asks ApklisUpdate whether a newer version exists. If one does, it shows ApklisUpdateDialog
 * tinted with the accent colour; results for an older version are ignored and errors are only
 * printed. Internal screens are started by custom action strings (".WEB", ".FEEDS", ".ABOUT"), so
 * they open only where an intent filter declares that action.
 */
package com.zalnefen.nicenglish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.zalnefen.nicenglish.utils.Utils

import cu.uci.apklisupdate.ApklisUpdate
import cu.uci.apklisupdate.UpdateCallback
import cu.uci.apklisupdate.model.AppUpdateInfo
import cu.uci.apklisupdate.view.ApklisUpdateDialog

class MainActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var btnSite: ImageButton
    lateinit var btnLastPosts: ImageButton
    lateinit var btnFacebook: ImageButton
    lateinit var btnAbout: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnSite = findViewById(R.id.btnSite)
        btnLastPosts = findViewById(R.id.btnLastPosts)
        btnFacebook = findViewById(R.id.btnFacebook)
        btnAbout = findViewById(R.id.btnAbout)

        btnSite.setOnClickListener(this)
        btnLastPosts.setOnClickListener(this)
        btnFacebook.setOnClickListener(this)
        btnAbout.setOnClickListener(this)

        ApklisUpdate.hasAppUpdate(this, object : UpdateCallback {
            override fun onOldUpdate(appUpdateInfo: AppUpdateInfo) {}

            override fun onNewUpdate(appUpdateInfo: AppUpdateInfo) {
                ApklisUpdateDialog(this@MainActivity, appUpdateInfo, ContextCompat.getColor(this@MainActivity, R.color.colorAccent)).show()
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Dispatches on the clicked view's id, and ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        when(v.id) {

            R.id.btnSite-> {
                // Uses the same action and "URL" extra key that FeedActivity uses for feed links,
                // here with Utils.SITE as the address.
                val intent = Intent(".WEB")
                intent.putExtra("URL", Utils.SITE)
                startActivity(intent)
            }

            R.id.btnLastPosts -> {
                val intent = Intent(".FEEDS")
                startActivity(intent)
            }

            R.id.btnFacebook -> {
                // ACTION_VIEW with a fixed address lets whichever installed app handles that
                // address open it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/example.page"))
                startActivity(intent)
            }

            R.id.btnAbout -> {
                val intent = Intent(".ABOUT")
                startActivity(intent)
            }
        }
    }

    /**
     * Returning true makes the inflated menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share item is handled here, and any other item is passed to the superclass.
        return if (item.itemId == R.id.mnu_share) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            // This MIME type limits the chooser to apps that accept it, typically email clients.
            shareIntent.type = "message/rfc822"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Compartir ${getString(R.string.app_name)}")
            // The share string resource is formatted with the value from Utils.apkAPKLIS(this) as
            // its argument.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share, Utils.apkAPKLIS(this)))
            startActivity(Intent.createChooser(shareIntent, "Escoja"))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
