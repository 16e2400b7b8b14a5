// Stand-in for AndroidX AppCompat's AlertDialog (Google's Maven is not reached here): its Builder builds a platform AlertDialog.
package androidx.appcompat.app

import android.content.Context

class AlertDialog {
    class Builder(private val context: Context) {
        fun create(): android.app.AlertDialog = android.app.AlertDialog.Builder(context).create()
    }
}
