// Stand-in for AndroidX AppCompat's AppCompatActivity (Google's Maven is not reached here): a plain Activity.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
