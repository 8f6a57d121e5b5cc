@file:JvmName("ScanVerdictKt")

package store.denco.assembler.data.scan

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.error.OperatorError

/**
 * Уже разрешённый отказ на скан кода маркировки: строки берутся из ресурсов
 * и передаются готовым [OperatorError].
 */
fun markingCodeRefusal(context: Context): OperatorError = OperatorError(
    what = context.getString(R.string.data_marking_refusal_what),
    next = context.getString(R.string.data_marking_refusal_next),
)

/**
 * Классифицировать скан и принять вердикт [ScanVerdict]:
 * - пусто → [ScanVerdict.Ignored];
 * - маркировка без [allowMarking] → [ScanVerdict.Refused] с разрешённым отказом;
 * - иначе → [ScanVerdict.Passed] с нормализованным payload.
 *
 * [allowMarking] — поверхность, где код маркировки допустим; по умолчанию `false`.
 */
fun routeScan(raw: String, context: Context, allowMarking: Boolean = false): ScanVerdict {
    val kind = classifyScan(raw)
    if (kind == ScanClass.EMPTY) return ScanVerdict.Ignored
    if (kind == ScanClass.MARKING_CODE && !allowMarking) {
        return ScanVerdict.Refused(markingCodeRefusal(context))
    }
    return ScanVerdict.Passed(kind, normalizeScan(raw))
}
