package store.denco.assembler.feature.picking.search

import android.content.Context

import store.denco.assembler.R
import store.denco.assembler.data.wms.WmsResult

/**
 * Текст ошибки чтения для показа пользователю.
 */
fun WmsResult.readError(context: Context): String = when (this) {
    is WmsResult.Offline -> context.getString(R.string.pick_search_error_offline)
    is WmsResult.NotFound -> context.getString(R.string.pick_search_unknown_title)
    is WmsResult.Denied -> context.getString(R.string.pick_search_error_denied)
    is WmsResult.Error -> context.getString(R.string.pick_search_error_server)
    is WmsResult.ServerError -> context.getString(R.string.pick_search_error_server)
    is WmsResult.Conflict -> context.getString(R.string.pick_search_error_conflict_read)
    else -> context.getString(R.string.pick_search_scan_no_answer)
}

/**
 * Текст ошибки записи подбора для показа пользователю.
 */
fun WmsResult.writeError(context: Context): String = when (this) {
    is WmsResult.Conflict -> context.getString(R.string.pick_flow_colleague_taking)
    is WmsResult.Offline -> context.getString(R.string.pick_search_write_offline)
    is WmsResult.NotFound -> context.getString(R.string.pick_search_write_not_found)
    is WmsResult.Denied -> context.getString(R.string.pick_search_write_denied)
    is WmsResult.Error -> context.getString(R.string.pick_search_write_error)
    is WmsResult.ServerError -> context.getString(R.string.pick_search_write_error)
    else -> context.getString(R.string.pick_place_server_rejected)
}
