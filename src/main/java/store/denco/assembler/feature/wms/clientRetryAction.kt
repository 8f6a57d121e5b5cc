/*
 * Exposes the view model's client retry as a plain callback.
 */
package store.denco.assembler.feature.wms

internal fun clientRetryAction(
    viewModel: WmsContainersViewModel,
): () -> Unit = viewModel::retryClients
