package callbacks

import tortafen.octomobsdk.TortaFen

/**
 * Sets up the modules once the first launch's advertising id lookup is done.
 */
internal class InitCallback(private val tortaFen: TortaFen) : suspend (Unit) -> Unit {
    /**
     * The Unit result carries nothing; only the fact that the lookup finished matters.
     */
    override suspend fun invoke(result: Unit) {
        tortaFen.initModules()
    }
}
