package store.denco.assembler.ui.nav

import kotlinx.serialization.Serializable

/** Перший екран; доступний усім. */
@Serializable
data object Home : Dest {
    /**
     * Public access keeps this first screen open to every user.
     */
    override val access get() = Access.Public
}
