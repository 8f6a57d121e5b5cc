/*
 * Wraps the view model's task-loading call as a no-argument function object.
 */
package store.denco.assembler.feature.wms

private class LoadTasksAction(private val viewModel: WmsPutawayViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadTasks()
}
