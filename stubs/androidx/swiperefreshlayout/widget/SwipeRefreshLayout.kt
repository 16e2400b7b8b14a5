// Stand-in for AndroidX's SwipeRefreshLayout: shows a progress indicator while refreshing, and a downward pull
// while its content is at the top sets refreshing and calls the listener.
package androidx.swiperefreshlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar

class SwipeRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun interface OnRefreshListener {
        fun onRefresh()
    }

    private val progress = ProgressBar(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var listener: OnRefreshListener? = null
    private var downY = 0f

    var isRefreshing = false
        set(value) {
            field = value
            progress.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        progress.visibility = View.GONE
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
    }

    /**
     * Any pull beyond the touch slop refreshes here, whereas the library's SwipeRefreshLayout
     * refreshes only once the drag passes its larger trigger distance.
     */
    private fun pulled(ev: MotionEvent) = !isRefreshing && ev.y - downY > touchSlop && !getChildAt(0).canScrollVertically(-1)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) downY = ev.y
        return ev.action == MotionEvent.ACTION_MOVE && pulled(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP && pulled(ev)) {
            isRefreshing = true
            listener?.onRefresh()
        }
        return true
    }
}
