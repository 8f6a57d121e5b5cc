package store.denco.assembler.feature.picking

import androidx.annotation.StringRes

/** Whether a stop may be confirmed by hand, as [manualConfirmOnRow] decides. */
sealed interface ManualConfirm {
    /** Allowed; [discriminator] is the variant token the picker confirms against. */
    data class Allowed(val discriminator: String) : ManualConfirm

    /** Refused; [reasonRes] tells why. */
    data class Blocked(@param:StringRes val reasonRes: Int) : ManualConfirm
}
