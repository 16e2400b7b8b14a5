// Stand-in for the Apklis update library. The store's record of the app, {"version_code": 13, "version_name": "1.3"},
// is read from the URL prefix (file: or http(s):) in the system property "apklis.store" plus the package name.
package cu.uci.apklisupdate

import android.content.Context
import android.os.Handler
import android.os.Looper
import cu.uci.apklisupdate.model.AppUpdateInfo
import java.net.URL
import org.json.JSONObject

interface UpdateCallback {
    fun onNewUpdate(appUpdateInfo: AppUpdateInfo)
    fun onOldUpdate(appUpdateInfo: AppUpdateInfo)
    fun onError(e: Throwable)
}

object ApklisUpdate {
    const val STORE = "apklis.store"

    @JvmStatic
    fun hasAppUpdate(context: Context, callback: UpdateCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val store = System.getProperty(STORE) ?: throw IllegalStateException("$STORE is not set")
                val record = JSONObject(URL(store + context.packageName).readText())
                val info = AppUpdateInfo(record.getLong("version_code"), record.getString("version_name"))
                val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                main.post { if (info.versionCode > installed) callback.onNewUpdate(info) else callback.onOldUpdate(info) }
            } catch (e: Exception) {
                main.post { callback.onError(e) }
            }
        }.start()
    }
}
