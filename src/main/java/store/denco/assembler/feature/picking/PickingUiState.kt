package store.denco.assembler.feature.picking

import android.content.Context

import store.denco.assembler.R

private fun placesWord(
    count: Int,
    context: Context,
): String =
    when {
        // Teens take the many form even though they end in 1–4. So 21 gives one, 12 many, 23 few
        // and 111 many.
        count % 100 in 11..14 -> context.getString(R.string.pick_ui_places_many)
        count % 10 == 1 -> context.getString(R.string.pick_ui_places_one)
        count % 10 in 2..4 -> context.getString(R.string.pick_ui_places_few)
        else -> context.getString(R.string.pick_ui_places_many)
    }

internal const val ERROR_AMBIGUOUS_BINDING = "ambiguous_binding"
internal const val ERROR_UNMAPPED_BINDING = "unmapped_binding"
internal const val REASON_CLAIMED_BY_OTHER = "other_picker"
