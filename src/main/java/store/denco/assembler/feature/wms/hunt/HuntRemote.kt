package store.denco.assembler.feature.wms.hunt

import store.denco.assembler.data.wms.HuntNext
import store.denco.assembler.data.wms.HuntScanOut
import store.denco.assembler.data.wms.HuntSummary

/**
 * Hunt-workflow remote operations plus the order-queue read.
 */
interface HuntRemote {
    suspend fun queue(): HuntResult<HuntSummary>
    suspend fun next(huntId: String? = null): HuntResult<HuntNext>
    suspend fun scan(taskId: String, code: String, switch: Boolean): HuntResult<HuntScanOut>
    suspend fun skip(taskId: String, reason: String): HuntResult<HuntNext>
    suspend fun interrupt(taskId: String?, qty: Int?, opId: String?): HuntResult<HuntSummary>
    /**
     * Unlike the other calls this returns HuntCounted rather than HuntResult, because a count can
     * end queued instead of done or failed.
     */
    suspend fun count(taskId: String, qty: Int, opId: String, label: String): HuntCounted
}
