/*
 * Calls remote.queue(false) and, only on a HuntResult.Ok, stores its FoundQueue total as
 * confirmTotal in _ui; any other result leaves the state untouched.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.coroutines.flow.update
import store.denco.assembler.data.wms.FoundQueue
import store.denco.assembler.feature.wms.foundhere.FoundHereRemote
import store.denco.assembler.feature.wms.hunt.HuntResult

internal suspend fun InventoryViewModel.loadQueueTotal(remote: FoundHereRemote) {
    (remote.queue(false) as? HuntResult.Ok<*>)
        ?.let { r -> _ui.update { s -> s.copy(confirmTotal = (r.value as FoundQueue).total) } }
}
