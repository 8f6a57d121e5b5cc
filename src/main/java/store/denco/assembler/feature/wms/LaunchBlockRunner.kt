package store.denco.assembler.feature.wms

/** Выполняет suspend-блок, запущенный из `ContainerMoveViewModel`. */
private class LaunchBlockRunner(private val block: suspend () -> Unit) {
    /**
     * Runs in the caller's coroutine; exceptions from the block propagate unchanged.
     */
    suspend fun run() {
        block()
    }
}
