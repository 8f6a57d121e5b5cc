/*
 * Helpers for assembly screens. One takes the claim owner's login from a guard refusal and drops
 * blank values. The others each return a localized error string for one fixed resource id.
 */
package store.denco.assembler.feature.assembly

import android.content.Context

import store.denco.assembler.R

/** Логин владельца чужого claim, если сервер прислал непустой guard.ownerLogin; иначе null. */
fun claimBusyOwner(guard: GuardInfo?): String? = guard?.ownerLogin?.takeIf { it.isNotBlank() }

/** Тексты ошибок сборки из ресурсов. */
fun errGeneric(context: Context): String = context.getString(R.string.orders_generic_error)

fun errClaimNoAccess(context: Context): String = context.getString(R.string.assembly_error_no_access)

fun errClaimNotFound(context: Context): String = context.getString(R.string.assembly_error_order_not_found)

fun errClaimAlreadyAssembled(context: Context): String = context.getString(R.string.assembly_error_already_assembled)

fun errNotStarted(context: Context): String = context.getString(R.string.position_needs_start)

/**
 * Each call reads the resource again, so the text follows the Context's current configuration.
 */
fun errPersistFailed(context: Context): String = context.getString(R.string.offline_saved_locally_rejected)
