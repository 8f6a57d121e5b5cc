/*
 * Decides from the active-assembly lookup whether an order can be claimed, should be resumed, or
 * is blocked by work on another order.
 */
package store.denco.assembler.feature.assembly

import store.denco.assembler.data.assembly.AssemblyResult
import store.denco.assembler.data.assembly.failureMessage

fun claimOutcome(
    active: AssemblyResult,
    orderId: Int,
): ClaimOutcome =
    when (active) {
        is AssemblyResult.Success ->
            when {
                // An inactive assembly gives Claimable even when its orderId is a different order.
                !active.assembly.isActive -> ClaimOutcome.Claimable
                active.assembly.orderId == orderId -> ClaimOutcome.Resume(active.assembly)
                else -> ClaimOutcome.Stranded(active.assembly)
            }
        is AssemblyResult.NotFound -> ClaimOutcome.Claimable
        else -> ClaimOutcome.Failed(active.failureMessage ?: "")
    }
