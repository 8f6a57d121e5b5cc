package store.denco.assembler.ui.component

import android.content.Context
import java.net.URI
import store.denco.assembler.R

/** Пустая ссылка (null / пробелы) → «фото нет»; непригодная для показа → «битое фото». */
fun classifyPhoto(url: String?): PickPhoto {
    if (url.isNullOrBlank()) return PickPhoto.NoUrl
    // Surrounding spaces are trimmed, and any parse exception means BrokenUrl.
    val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return PickPhoto.BrokenUrl
    val scheme = uri.scheme?.lowercase()
    if (scheme != "http" && scheme != "https") return PickPhoto.BrokenUrl
    // Catches links like "http:foo" that parse but have no host.
    if (uri.host.isNullOrBlank()) return PickPhoto.BrokenUrl
    return PickPhoto.Ok
}

/** Причина для плитки: что именно не так с фото, а не «фото не загрузилось» вообще. */
fun PickPhoto.reason(context: Context): String = when (this) {
    PickPhoto.NoUrl -> context.getString(R.string.pick_ui_photo_missing)
    PickPhoto.BrokenUrl -> context.getString(R.string.pick_ui_photo_broken)
    // The URL looked valid, so the failure happened during loading.
    PickPhoto.Ok -> context.getString(R.string.pick_ui_photo_not_loaded)
}
