package store.denco.assembler.data.outbox

import android.content.Context

import store.denco.assembler.R

/** Текст ошибки сообщает о конфликте «уже в работе» (в написании с «ё» или с «е»). */
fun isPendingConflict(context: Context, detail: String?): Boolean {
    // Both spellings are read from resources and matched as case-insensitive substrings anywhere
    // in the detail text.
    val yo = context.getString(R.string.protocol_conflict_in_progress_yo)
    val yeA = context.getString(R.string.protocol_conflict_in_progress_ye)
    // A null detail is never treated as a conflict.
    return detail != null && (detail.contains(yo, ignoreCase = true) || detail.contains(yeA, ignoreCase = true))
}

/**
 * Ставит фото нераспознанной приёмки в общую очередь. Без очереди возвращает false.
 */
suspend fun Outbox?.enqueueUnidentifiedPhoto(
    unidentifiedId: String,
    photo: UnidentifiedPhotoRef,
): Boolean = this?.enqueue(
    key = photo.photoId,
    id = photo.photoId,
    op = UnidentifiedPhotoOp(unidentifiedId, photo),
    label = photo.path.substringAfterLast('/'),
) ?: false
