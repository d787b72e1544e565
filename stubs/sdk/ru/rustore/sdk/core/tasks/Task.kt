// Stand-in for the RuStore SDK's ru.rustore.sdk.core.tasks.Task (RuStore billing is not on Maven Central).
package ru.rustore.sdk.core.tasks

import android.os.Handler
import android.os.Looper

/**
 * A task that has succeeded: success listeners run on the main thread, await() returns the result at once.
 */
class Task<T> internal constructor(private val result: T) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        Handler(Looper.getMainLooper()).post { listener(result) }
        return this
    }

    /**
     * The listener is dropped, since tasks here never fail.
     */
    fun addOnFailureListener(listener: (Throwable) -> Unit): Task<T> = this

    /**
     * Blocks until the task is done, then returns its result.
     */
    fun await(): T = result

    companion object {
        fun <T> success(result: T) = Task(result)
    }
}
