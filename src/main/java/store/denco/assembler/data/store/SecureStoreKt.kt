@file:JvmName("SecureStoreKt")

package store.denco.assembler.data.store

/** Modos de pick guardados em [SecureStore.getPickMode]. */
const val PICK_MODE_LIST: String = "list"
const val PICK_MODE_PLACE: String = "place"

/**
 * A blank cart code counts as no cart, the same as null.
 */
val SecureStore.cartOrNull: String? get() = getCartCode()?.takeIf { it.isNotBlank() }
