// Stand-in for the Apklis update library's dialog (no reachable registry serves it): shows the new version and
// offers to open the app's store page or to close, its buttons in the given colour.
package cu.uci.apklisupdate.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import cu.uci.apklisupdate.model.AppUpdateInfo

class ApklisUpdateDialog(context: Context, info: AppUpdateInfo, color: Int) : AlertDialog(context) {
    init {
        setTitle("Nueva versión")
        setMessage("La versión ${info.versionName} está disponible en Apklis.")
        setButton(BUTTON_POSITIVE, "Actualizar") { _, _ ->
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apklis.cu/application/" + context.packageName)))
        }
        setButton(BUTTON_NEGATIVE, "Cerrar") { _, _ -> dismiss() }
        setOnShowListener {
            getButton(BUTTON_POSITIVE).setTextColor(color)
            getButton(BUTTON_NEGATIVE).setTextColor(color)
        }
    }
}
