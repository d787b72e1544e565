/*
 * Suspend callback that takes Unit and does nothing, discarding a completion.
 */
package app.promo

internal class EmptySuspendAction : suspend (Unit) -> Unit {
    override suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") unused: Unit) {}
}
