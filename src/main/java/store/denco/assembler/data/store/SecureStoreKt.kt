/*
 * Holds the pick-mode constants and the extension properties over SecureStore. The JvmName
 * annotation fixes the class name that Java callers use to reach them.
 */
@file:JvmName("SecureStoreKt")

package store.denco.assembler.data.store

/** Modos de pick guardados em [SecureStore.getPickMode]. */
const val PICK_MODE_LIST: String = "list"
const val PICK_MODE_PLACE: String = "place"

/**
 * A blank cart code counts as absent, so "  " gives null while "C1" gives "C1".
 */
val SecureStore.cartOrNull: String? get() = getCartCode()?.takeIf { it.isNotBlank() }

/** The property form of the getters and setters, as callers use it. */
var SecureStore.accessToken: String? get() = getAccessToken(); set(value) = setAccessToken(value)
var SecureStore.refreshToken: String? get() = getRefreshToken(); set(value) = setRefreshToken(value)
var SecureStore.printerIp: String? get() = getPrinterIp(); set(value) = setPrinterIp(value)
/**
 * Each read or write calls the store's matching getter or setter again, because nothing is cached
 * here.
 */
var SecureStore.lastResumeTimestamp: Long? get() = getLastResumeTimestamp(); set(value) = setLastResumeTimestamp(value)
var SecureStore.selectedSc: Int? get() = getSelectedSc(); set(value) = setSelectedSc(value)
var SecureStore.selectedScDay: Long? get() = getSelectedScDay(); set(value) = setSelectedScDay(value)
var SecureStore.cartCode: String? get() = getCartCode(); set(value) = setCartCode(value)
var SecureStore.pickMode: String? get() = getPickMode(); set(value) = setPickMode(value)
