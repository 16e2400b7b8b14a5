package com.zalnefen.nicenglish

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import cu.uci.apklisupdate.ApklisUpdate
import cu.uci.apklisupdate.view.ApklisUpdateDialog
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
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
    val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    assertEquals(MainActivity::class.java.name, launcher.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
}

/** Takes the intent that [from] started, checks that the manifest resolves it to [screen], and starts that screen. */
fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, from.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Runs the main looper until [done] holds, while worker threads post to it. */
fun idleUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val store = TemporaryFolder()

    @After
    fun clearStore() {
        System.clearProperty(ApklisUpdate.STORE)
    }

    @Test
    fun startShowsButtonsAndShareMenu() {
        val activity = launch()
        for (id in listOf(R.id.btnSite, R.id.btnLastPosts, R.id.btnFacebook, R.id.btnAbout)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertNotNull(activity.actionBar)
        val menu = RoboMenu(activity)
        assertTrue(activity.onCreateOptionsMenu(menu))
        assertNotNull(menu.findItem(R.id.mnu_share))
    }

    @Test
    fun facebookOpensThePageInAnOutsideApp() {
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
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Escoja", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("message/rfc822", share.type)
        assertEquals("Compartir NicEnglish", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.apklis.cu/application/com.example.nicenglish"))
    }

    private fun storeHas(versionCode: Int) {
        File(store.root, "com.example.nicenglish").writeText("""{"version_code": $versionCode, "version_name": "1.$versionCode"}""")
        System.setProperty(ApklisUpdate.STORE, store.root.toURI().toString())
    }

    @Test
    fun newerReleaseOpensTheUpdateDialog() {
        storeHas(13)
        launch()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() is ApklisUpdateDialog }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun sameReleaseOrNoStoreOpensNothing() {
        storeHas(12)
        launch()
        Thread.sleep(1000)
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        System.clearProperty(ApklisUpdate.STORE)
        launch()
        Thread.sleep(1000)
        shadowOf(getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
