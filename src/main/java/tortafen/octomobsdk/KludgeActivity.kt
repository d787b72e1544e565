package tortafen.octomobsdk

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Transparent activity in its own task that hosts the SDK's dialogs when the game registered a plain
 * Activity (registerDeprecated). It hands itself to onCreate, which registers it.
 */
class KludgeActivity : FragmentActivity() {

    companion object {
        /**
         * A static hook, set before the activity starts; when it is null, the activity is not
         * registered.
         */
        var onCreate: ((FragmentActivity) -> Unit)? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KludgeActivity.onCreate?.invoke(this)
    }
}
