@file:JvmName("PickMissResolverKt")

package store.denco.assembler.feature.picking

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.offline.zone.ZoneStore
import store.denco.assembler.data.wms.WmsRepository

/**
 * For a zone scope, a miss is decided locally while a zone snapshot is active and there is no
 * link. Everywhere else nothing is asserted locally.
 */
internal fun zoneOfflineMiss(scope: PickScope, repository: WmsRepository, context: Context): () -> PickOutcome.Unknown? =
    if (scope !is PickScope.Zone) {
        { null }
    } else {
        val zone: ZoneStore = repository.zone
        {
            // Null when no snapshot is active or the link is up, so the resolver reloads instead.
            if (zone.activeNow() == null || zone.link.value) null
            else PickOutcome.Unknown(context.getString(R.string.zone_scan_not_in_snapshot))
        }
    }
