/*
 * Enumerates receiving discrepancy reasons, each paired with a string resource for its label.
 */
package store.denco.assembler.feature.wms.receive

import androidx.annotation.StringRes
import store.denco.assembler.R

/** Discrepancy reasons; [labelRes] is the localized label. */
enum class DiscrepancyReason(@param:StringRes val labelRes: Int) {
    UNDER_DELIVERY(R.string.rcv_reason_under),
    OVER_DELIVERY(R.string.rcv_reason_over),
    /**
     * This entry and the next reuse label resources outside the rcv_ prefix.
     */
    DAMAGED(R.string.remove_reason_damage),
    MISGRADE(R.string.stk_reason_missort),
    UNLISTED(R.string.rcv_reason_unlisted),
}
