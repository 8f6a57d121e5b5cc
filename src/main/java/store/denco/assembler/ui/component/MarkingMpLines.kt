/*
 * Turns a marketplace marking check result into display strings: one localized status line, then
 * optional follow-up hints. A null, missing or unrecognised status yields no lines. `mpReasonText`
 * maps a raw rejection reason to an explanation, and the two extension functions classify the DTO
 * outside composition.
 */
package store.denco.assembler.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MarkingMpDto

/**
 * Строки статуса проверки маркировки на маркетплейсе.
 */
@Composable
fun mpLines(dto: MarkingMpDto?): List<String> {
    val status = dto?.status ?: return emptyList()
    val primary = when (status) {
        "accepted" -> stringResource(R.string.marking_mp_accepted)
        "rejected" -> stringResource(R.string.marking_mp_rejected, mpReasonText(dto.reason))
        "checking" -> stringResource(R.string.marking_mp_checking)
        "not_sent" -> stringResource(R.string.marking_mp_not_sent)
        else -> return emptyList()
    }
    // `listOfNotNull` drops hints whose `takeIf` fails. For example, "rejected" with editOpen null
    // gives the status plus the next-step hint.
    return listOfNotNull(
        primary,
        stringResource(R.string.marking_mp_rejected_next)
            .takeIf { dto.status == "rejected" && dto.editOpen != false },
        stringResource(R.string.marking_mp_edit_closed).takeIf { dto.editClosedUnaccepted() },
        dto.supportText.takeIf { dto.editClosedUnaccepted() }?.takeIf { it.isNotBlank() },
    )
}

@Composable
private fun mpReasonText(reason: String?): String {
    val r = reason.orEmpty()
    // The first matching substring wins, and the checks are case-sensitive.
    return stringResource(
        when {
            "NoGS" in r -> R.string.marking_mp_reason_no_gs
            "InvalidFormat" in r -> R.string.marking_mp_reason_format
            "NotFound" in r -> R.string.marking_mp_reason_not_found
            "mismatch" in r -> R.string.marking_mp_reason_mismatch
            else -> R.string.marking_mp_reason_unknown
        },
    )
}

/**
 * Only an explicit false counts as closed. A null editOpen is treated as open.
 */
fun MarkingMpDto?.editClosedUnaccepted(): Boolean =
    this != null && editOpen == false && status in setOf("rejected", "checking", "not_sent")

fun MarkingMpDto?.mpCritical(): Boolean = this?.status == "rejected" || editClosedUnaccepted()
