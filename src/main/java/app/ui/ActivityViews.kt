package app.ui

import android.app.Activity
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import kotlin.math.roundToInt

// The keyboard counts as shown when the visible frame is more than 50dp shorter than the content view.
fun Activity.isKeyboardVisible(): Boolean {
    val r = Rect()
    val contentView = findViewById<View>(android.R.id.content)
    contentView.getWindowVisibleDisplayFrame(r)
    // The content view is looked up again; the height difference is in pixels.
    val heightDiff = findViewById<View>(android.R.id.content).height - r.height()
    // 50dp becomes pixels here, e.g. 50 × 3.0 density = 150px.
    return heightDiff > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, resources.displayMetrics).roundToInt()
}

fun Activity.getRootView(): View = findViewById(android.R.id.content)
