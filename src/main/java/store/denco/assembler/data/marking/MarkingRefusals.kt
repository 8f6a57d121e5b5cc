/*
 * Turns refusal codes into Refusal values for display. refusalOf looks up the server code in a
 * fixed table of Rule entries, each a tone plus a string resource, and falls back to UNKNOWN. It
 * passes the code and message through untouched. resolveRefusal instead builds sticker-recognition
 * refusals from the match count and the reason, always with Stop tone, through a private overload
 * that takes three strings.
 */
package store.denco.assembler.data.marking

import android.content.Context
import store.denco.assembler.R

// Сопоставление кодов отказа с подсказкой и тоном показа. Правило = тон + ссылка на строку
// в ресурсах (0 — без подсказки). Код и сообщение приходят в [Refusal] как есть.
private val DUP = Rule(Tone.Warn, R.string.marking_refusal_duplicate_hint)
/**
 * Shared by the three malformed-code refusals, just as DUP covers both duplicate codes.
 */
private val BROKEN = Rule(Tone.Stop, R.string.marking_refusal_broken_hint)

/**
 * Lookup is an exact string match, so any code not spelled exactly as a key falls to UNKNOWN. Warn
 * is used only for the duplicates and for the full position or product codes.
 */
private val RULES: Map<String, Rule> = mapOf(
    "crpt_duplicate" to DUP,
    "crpt_duplicate_in_order" to DUP,
    "crpt_separator_missing" to Rule(Tone.Stop, R.string.marking_refusal_separator_missing_hint),
    "crpt_malformed" to BROKEN,
    "crpt_length_out_of_range" to BROKEN,
    "crpt_trim_failed" to BROKEN,
    "crpt_bound_other_order" to Rule(Tone.Stop, R.string.marking_refusal_bound_other_order_hint),
    // Без своей подсказки: показывается только сообщение из тела ошибки.
    "crpt_position_full" to Rule(Tone.Warn, 0),
    "crpt_product_full" to Rule(Tone.Warn, 0),
    "crpt_gtin_mismatch" to Rule(Tone.Stop, 0),
    "crpt_order_empty" to Rule(Tone.Stop, R.string.marking_refusal_order_empty_hint),
    "crpt_position_ambiguous" to Rule(Tone.Stop, R.string.marking_refusal_position_ambiguous_hint),
    "mp_edit_closed" to Rule(Tone.Stop, R.string.marking_refusal_mp_edit_closed_hint),
    "crpt_irreversible" to Rule(Tone.Stop, R.string.marking_refusal_irreversible_hint),
    "session_expired" to Rule(Tone.Stop, 0),
    "service_unavailable" to Rule(Tone.Stop, 0),
    "no_connection" to Rule(Tone.Stop, 0),
)

// Неизвестный или отсутствующий код.
private val UNKNOWN = Rule(Tone.Stop, R.string.marking_refusal_unknown_hint)

fun refusalOf(code: String?, message: String, context: Context): Refusal {
    // A null code and an unmapped code both end in UNKNOWN. For example, "crpt_duplicate" gives
    // Warn with the duplicate hint, while null gives Stop with the unknown hint.
    val rule = code?.let { RULES[it] } ?: UNKNOWN
    // getString(0) would throw, so 0 is checked first and yields an empty hint.
    val hint = if (rule.hintRes == 0) "" else context.getString(rule.hintRes)
    // The code is kept even when it is null or unmapped, next to the server's own message.
    return Refusal(code, message, rule.tone, hint)
}

// Отказ распознавания стикера: по числу найденных совпадений и причине от сервера.
fun resolveRefusal(reason: String?, found: Int, context: Context): Refusal {
    // Several matches take priority over any reason. For example, found = 3 gives code
    // sticker_ambiguous with 3 formatted into the message.
    if (found > 1) {
        return resolveRefusal(
            "sticker_ambiguous",
            context.getString(R.string.marking_resolve_ambiguous_message, found),
            context.getString(R.string.marking_resolve_ambiguous_hint),
        )
    }
    // A null reason is treated as not_found. Unlisted reasons go to else, which formats the raw
    // reason into the message.
    return when (reason ?: "not_found") {
        "order_removed_from_assembly" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_order_removed_message),
            context.getString(R.string.marking_resolve_order_removed_hint),
        )
        "empty_payload" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_empty_payload_message),
            context.getString(R.string.marking_resolve_empty_payload_hint),
        )
        "bad_code_format" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_bad_code_format_message),
            context.getString(R.string.marking_resolve_bad_code_format_hint),
        )
        "order_cancelled" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_order_cancelled_message),
            context.getString(R.string.marking_resolve_order_cancelled_hint),
        )
        "out_of_scope" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_out_of_scope_message),
            context.getString(R.string.marking_resolve_out_of_scope_hint),
        )
        "identifier_not_captured" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_identifier_not_captured_message),
            context.getString(R.string.marking_resolve_identifier_not_captured_hint),
        )
        "not_found" -> resolveRefusal(
            reason ?: "not_found",
            context.getString(R.string.marking_resolve_not_found_message),
            context.getString(R.string.marking_resolve_not_found_hint),
        )
        "order_shipped" -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_order_shipped_message),
            context.getString(R.string.marking_resolve_order_shipped_hint),
        )
        else -> resolveRefusal(
            reason,
            context.getString(R.string.marking_resolve_unknown_message, reason),
            context.getString(R.string.marking_resolve_unknown_hint),
        )
    }
}

/**
 * Tone is fixed at Stop and the hint is already a resolved string. The public function never
 * passes a null code here, because a null reason is replaced by not_found.
 */
private fun resolveRefusal(code: String?, message: String, hint: String): Refusal =
    Refusal(code, message, Tone.Stop, hint)
