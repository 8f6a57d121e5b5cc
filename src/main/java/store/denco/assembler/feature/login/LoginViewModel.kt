package store.denco.assembler.feature.login

import android.content.Context

import store.denco.assembler.R

/** Длина кода доступа. */
const val PIN_LENGTH = 4

/** Секунда в мс. */
private const val SECOND_MS = 1000L

/** Таймаут бездействия на PIN-кадрах, мс. */
const val PIN_IDLE_MS = 60_000L

/** true, если кадр — один из PIN-кадров, а не кадр бейджа. */
fun LoginFrame.isPin(): Boolean = this != LoginFrame.BADGE

// Строки message zone: A_* — крупные заголовки, C_* — мелкие пояснения.
fun A_BADGE(context: Context): String = context.getString(R.string.login_headline_badge)
/**
 * Every A_* and C_* helper reads its text from the given Context on each call. The string
 * therefore follows that context's current locale and configuration, and nothing is cached here.
 */
fun A_BADGE_AGAIN(context: Context): String = context.getString(R.string.login_headline_badge_again)
fun A_WAIT(context: Context): String = context.getString(R.string.login_headline_wait)
fun A_PIN(context: Context): String = context.getString(R.string.login_headline_pin)
fun A_PIN_RETRY(context: Context): String = context.getString(R.string.login_headline_pin_retry)
fun A_PIN_SETUP(context: Context): String = context.getString(R.string.login_headline_pin_setup)
fun A_PIN_REPEAT(context: Context): String = context.getString(R.string.login_headline_pin_repeat)
fun A_LOCKED(context: Context): String = context.getString(R.string.login_headline_locked)
fun A_THROTTLED(context: Context): String = context.getString(R.string.login_headline_throttled)
fun A_NO_ACCESS(context: Context): String = context.getString(R.string.login_headline_no_access)

/**
 * These C_* hints fill LoginUiState.hint, which is nullable. A frame with no explanation uses null
 * rather than one of these strings.
 */
fun C_BADGE(context: Context): String = context.getString(R.string.login_hint_badge)
fun C_PIN(context: Context): String = context.getString(R.string.login_hint_pin_accepted)
fun C_PIN_SETUP(context: Context): String = context.getString(R.string.login_hint_pin_setup)
fun C_PIN_REPEAT(context: Context): String = context.getString(R.string.login_hint_pin_repeat)
fun C_PIN_MISMATCH(context: Context): String = context.getString(R.string.login_hint_pin_mismatch)
fun C_PIN_ALREADY_SET(context: Context): String = context.getString(R.string.login_hint_pin_already_set)
fun C_PIN_WRONG_NO_COUNTER(context: Context): String = context.getString(R.string.login_hint_pin_wrong_no_counter)
fun C_NOT_FOR_WAREHOUSE(context: Context): String = context.getString(R.string.login_hint_not_for_warehouse)
fun C_THROTTLED_NO_COUNTER(context: Context): String = context.getString(R.string.login_hint_throttled_no_counter)
fun C_NO_ACCESS(context: Context): String = context.getString(R.string.login_hint_no_access)
fun C_BADGE_REVOKED(context: Context): String = context.getString(R.string.login_hint_badge_revoked)
fun C_NOT_A_BADGE(context: Context): String = context.getString(R.string.login_hint_not_a_badge)
