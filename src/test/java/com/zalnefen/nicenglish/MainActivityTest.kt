/*
 * Holds the shared Robolectric helpers that the other test files call: launch, follow and
 * idleUntil. It also holds the tests of the main screen's buttons, share menu, Facebook link and
 * update check. The update check reads a store record that launchWithStore writes under target,
 * reached through the ApklisUpdate.STORE system property. clearStore removes that property after
 * each test, so no test sees another test's store.
 */
package com.zalnefen.nicenglish

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import cu.uci.apklisupdate.ApklisUpdate
import cu.uci.apklisupdate.view.ApklisUpdateDialog
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog

/** Starts the app as the launcher does. */
fun launch(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    // Needs a launcher activity in the manifest; !! fails the test if there is none. setup() takes
    // the activity through create, start and resume.
    val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
}

/** Checks that the manifest resolves the intent that [from] started to [screen], and starts that screen. */
fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
    // nextStartedActivity removes the start it returns, so each follow consumes one recorded
    // start.
    val intent = shadowOf(from).nextStartedActivity
    // Comparing class names checks the manifest's intent filters, not only which screen is
    // started.
    assertEquals(screen.name, from.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Runs the main looper, to which worker threads post, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    // At most 200 rounds, about 5 s of sleeping: idle runs the tasks already posted, and the sleep
    // lets worker threads post more.
    repeat(200) {
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun clearStore() {
        System.clearProperty(ApklisUpdate.STORE)
    }

    @Test
    fun startShowsButtonsAndShareMenu() {
        val activity = launch()
        // isShown is true only if the view and all its ancestors are visible and attached to a
        // window.
        for (id in listOf(R.id.btnSite, R.id.btnLastPosts, R.id.btnFacebook, R.id.btnAbout)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        val menu = RoboMenu(activity)
        assertTrue(activity.onCreateOptionsMenu(menu) && activity.actionBar!!.isShowing)
        assertNotNull(menu.findItem(R.id.mnu_share))
    }

    @Test
    fun facebookOpensThePageOutside() {
        val activity = launch()
        activity.btnFacebook.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://m.facebook.com/example.page", intent.dataString)
    }

    @Test
    fun shareOffersTheStoreLinkByMail() {
        val activity = launch()
        assertTrue(shadowOf(activity).clickMenuItem(R.id.mnu_share))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("Escoja", chooser.getStringExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the send intent in EXTRA_INTENT; this typed getParcelableExtra
        // overload exists from API 33.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("message/rfc822", share.type)
        assertEquals("Compartir NicEnglish", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.apklis.cu/application/com.example.nicenglish"))
    }

    /** Starts the app with the store holding [versionCode] (or no store) and waits for the update check. */
    private fun launchWithStore(versionCode: Int?) {
        if (versionCode != null) {
            File("target/com.example.nicenglish").writeText("""{"version_code": $versionCode, "version_name": "x"}""")
            // Because target already exists, toURI ends in a slash, so the store prefix plus the
            // package name gives ".../target/com.example.nicenglish", the file just written.
            System.setProperty(ApklisUpdate.STORE, File("target").toURI().toString())
        }
        launch()
        // For the cases that open no dialog there is nothing to wait on, so a fixed 500 ms gives
        // the worker time to post before idle runs its callback.
        Thread.sleep(500)
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun onlyANewerReleaseOpensTheUpdateDialog() {
        // No store and version 12 open no dialog but 13 does. Since the update check opens it only
        // when the store's code exceeds the installed one, this holds only if the installed
        // versionCode is 12.
        for (versionCode in listOf(null, 12)) {
            launchWithStore(versionCode)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
        launchWithStore(13)
        // The dialog appears only after the worker thread posts, hence the polling wait.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() is ApklisUpdateDialog }
    }
}
