package tortafen.octomobsdk

import android.app.Application
import app.error.PayError

open class SingletonHolder<T: Any, in App: Application, in SECRET: String, in URL: String>(_creator: (App, SECRET, URL) -> T) {
    private var creator: ((App, SECRET, URL) -> T)? = _creator

    @Volatile
    private var instance: T? = null

    /**
     * The lock adds a second read of instance. Calling this before init throws PayError.
     */
    fun getInstance(): T = instance ?: synchronized(this) {
        instance ?: throw PayError(message = "Please, init() the TortaFen SDK first.")
    }

    /**
     * Only one call is allowed. The creator is cleared afterwards, so a second call fails on
     * creator!!.
     */
    fun init(app: App, secret: SECRET, baseUrl: URL) {
        instance = creator!!.invoke(app, secret, baseUrl)
        creator = null
    }
}
