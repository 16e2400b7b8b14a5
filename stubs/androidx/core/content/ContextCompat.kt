// Stand-in for AndroidX Core's ContextCompat (Google's Maven is not reached here): reads a colour resource.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = context.getColor(id)
}
