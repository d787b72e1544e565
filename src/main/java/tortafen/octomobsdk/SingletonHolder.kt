/*
 * Holds one instance built on demand. init() runs the creator once with app, secret and base URL,
 * then drops the creator. getInstance() returns that instance, or throws PayError before init.
 */
package tortafen.octomobsdk

import android.app.Application
import app.error.PayError

open class SingletonHolder<T: Any, in App: Application, in SECRET: String, in URL: String>(_creator: (App, SECRET, URL) -> T) {
    private var creator: ((App, SECRET, URL) -> T)? = _creator

    @Volatile
    private var created: T? = null

    val instance: T
        @JvmName("instanceValue") get() = getInstance()

    fun getInstance(): T = created ?: synchronized(this) {
        created ?: throw PayError(message = "Please, init() the TortaFen SDK first.")
    }

    fun init(app: App, secret: SECRET, baseUrl: URL) {
        // A second init() fails with a NullPointerException here, because creator was cleared by
        // the first.
        created = creator!!.invoke(app, secret, baseUrl)
        creator = null
    }
}
