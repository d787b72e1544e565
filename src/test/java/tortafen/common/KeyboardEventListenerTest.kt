package tortafen.common

import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardEventListenerTest {

    private val game by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup() }
    private val heard = mutableListOf<Boolean>()

    /** The soft keyboard covers (or leaves) the lower part of the game's content. */
    private fun keyboard(open: Boolean) {
        val content = game.get().findViewById<View>(android.R.id.content)
        val r = android.graphics.Rect().also { content.getWindowVisibleDisplayFrame(it) }
        content.layout(0, 0, r.width(), r.height() + if (open) 1000 else 0)
        content.viewTreeObserver.dispatchOnGlobalLayout()
    }

    @Test
    fun reportsTheKeyboardOpening() {
        KeyboardEventListener(game.get()) { heard += it }
        keyboard(open = true)
        assertEquals(listOf(false, true), heard)
    }

    @Test
    fun reportsOnlyChangesAndNothingAfterThePause() {
        KeyboardEventListener(game.get()) { heard += it }
        keyboard(open = false)
        keyboard(open = true)
        keyboard(open = true)
        keyboard(open = false)
        game.pause()
        keyboard(open = true)
        assertEquals(listOf(false, true, false), heard)
    }
}
