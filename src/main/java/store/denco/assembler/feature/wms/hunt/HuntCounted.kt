package store.denco.assembler.feature.wms.hunt

import store.denco.assembler.data.wms.HuntCountOut

/** A delivered hunt count's result: done, failed, or queued. */
sealed interface HuntCounted {
    data class Done(val `out`: HuntCountOut) : HuntCounted

    data class Failed(val `failure`: HuntFailure) : HuntCounted

    /**
     * Has no payload: neither an output nor a failure is reported.
     */
    data object Queued : HuntCounted
}
