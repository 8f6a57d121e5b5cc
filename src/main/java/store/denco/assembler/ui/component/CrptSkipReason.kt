package store.denco.assembler.ui.component

import androidx.annotation.StringRes

import store.denco.assembler.R

/**
 * Причина пропуска КМ позиции: [code] уходит в orders/skipCrpt, [labelRes] — подпись в меню.
 */
enum class CrptSkipReason(val code: String, @StringRes val labelRes: Int) {
    NO_CODE("no_code", R.string.crpt_skip_reason_no_code),
    UNREADABLE("unreadable", R.string.crpt_skip_reason_unreadable),
    NOT_MARKED("not_marked", R.string.crpt_skip_reason_not_marked),
}
