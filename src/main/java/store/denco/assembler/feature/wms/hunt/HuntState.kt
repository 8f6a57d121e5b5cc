/*
 * Pure helpers for the hunt keypad and labels: they turn scans and key presses into the typed
 * count string, format a signed difference and pick the text for a failure.
 */
package store.denco.assembler.feature.wms.hunt

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import store.denco.assembler.R

/** Максимум цифр во вводе количества. */
const val HUNT_MAX_DIGITS = 5

/**
 * A scan adds one to the typed count, with unparsable or empty digits read as 0. The result is
 * capped at 10^5−1 = 99999, so it stays within five digits.
 */
fun huntScanned(digits: String): String =
    ((digits.toIntOrNull() ?: 0) + 1).coerceAtMost(pow10(HUNT_MAX_DIGITS) - 1).toString()

/**
 * A key is ignored at five digits, and so is '0' on empty input.
 */
fun huntDigit(digits: String, key: Char): String =
    if (digits.length >= HUNT_MAX_DIGITS || (digits.isEmpty() && key == '0')) digits
    else digits + key

fun huntBackspace(digits: String): String = digits.dropLast(1)

private fun pow10(n: Int): Int = generateSequence(1) { it * 10 }.elementAt(n)

/** "+3" / "−2" / "0". */
fun huntSigned(diff: Int): String = when {
    diff > 0 -> "+$diff"
    diff < 0 -> "−${-diff}"      // минус типографский
    else -> "0"
}

/**
 * A non-blank detail from the failure wins over the generic text for its kind.
 */
@Composable
fun HuntFailure.text(): String = detail?.takeIf { it.isNotBlank() } ?: stringResource(
    when (kind) {
        HuntFailure.Kind.Offline -> R.string.rz_err_offline
        HuntFailure.Kind.Session -> R.string.rz_err_session
        HuntFailure.Kind.Unavailable -> R.string.rz_err_unavailable
        HuntFailure.Kind.Refused -> R.string.rz_err_refused
        HuntFailure.Kind.Other -> R.string.rz_err_other
    },
)
