package store.denco.assembler.data.wms

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/** Приёмка возврата. */
suspend fun WmsRepository.gradeReturn(
    id: String, request: ReturnGradeRequest, idempotencyKey: String,
): WmsResult = call({ wmsApi.gradeReturn(id, idempotencyKey, request) }, onOk = { WmsResult.ReturnSent(it) })

/** Раскладка возврата. */
suspend fun WmsRepository.putawayReturn(request: ReturnPutawayRequest): WmsResult =
    call({ wmsApi.putawayReturn(request) }, onOk = { WmsResult.ReturnSent(it) })

/** mp4 отправляется как видео, всё остальное — как jpeg. */
private fun mediaOf(f: File) = (if (f.extension.equals("mp4", true)) "video/mp4" else "image/jpeg").toMediaType()

/**
 * Фото/видео приёмки возврата. При успехе временные файлы удаляются
 * (сняты с диска только после приёма), при ошибке — остаются для повтора.
 */
suspend fun WmsRepository.uploadReturnMedia(id: String, paths: List<String>): WmsResult {
    val files = paths.map { File(it) }
    // An empty list or a single missing path rejects the whole batch as NotFound before any
    // request is sent.
    if (files.isEmpty() || files.any { !it.isFile }) return WmsResult.NotFound
    val parts = files.map {
        // Every part goes under the same field name "files", one per file.
        MultipartBody.Part.createFormData("files", it.name, it.asRequestBody(mediaOf(it)))
    }
    val result = call({ wmsApi.uploadReturnMedia(id, parts) }, onOk = { WmsResult.ReturnSent(it) })
    // Deletion waits until the call returns because each part streams from its file while sending;
    // any result other than ReturnSent leaves the files for a retry.
    if (result is WmsResult.ReturnSent) files.forEach { it.delete() }
    return result
}

/**
 * Фото акта. Фото не теряется при сбое сети — при успехе
 * временный файл удаляется, при ошибке остаётся для повтора.
 */
suspend fun WmsRepository.uploadActPhoto(requestId: String, path: String): WmsResult {
    val f = File(path)
    // A missing file returns NotFound without a network call.
    if (!f.isFile) return WmsResult.NotFound
    val part = MultipartBody.Part.createFormData("file", f.name, f.asRequestBody(mediaOf(f)))
    val result = call({ wmsApi.uploadActPhoto(requestId, part) }, onOk = { WmsResult.ReturnSent() })
    if (result is WmsResult.ReturnSent) f.delete()
    return result
}
