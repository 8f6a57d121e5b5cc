/*
 * Wraps two warehouse API calls for unidentified items as WmsRepository extensions, each passed
 * through the repository's call helper, which maps the response to a WmsResult. Accepting posts a
 * request along with an idempotency key. Uploading a photo sends a multipart form with the photo
 * id and the file as JPEG.
 */
package store.denco.assembler.data.wms

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/** Принять неопознанное из карточки приёмки. */
suspend fun WmsRepository.acceptUnidentified(
    receiptId: String,
    request: UnidentifiedAcceptRequest,
    idempotencyKey: String,
): WmsResult =
    call(
        { wmsApi.acceptUnidentified(receiptId, idempotencyKey, request) },
    ) { WmsResult.UnidentifiedAccepted(it) }

/**
 * Загрузить фото неопознанного. 2xx и идемпотентный повтор → PhotoSent.
 * После успешной отправки локальный файл удаляется.
 */
suspend fun WmsRepository.uploadUnidentifiedPhoto(
    unidentifiedId: String,
    photoId: String,
    path: String,
): WmsResult {
    val file = java.io.File(path)
    // A missing path or a directory returns NotFound before any request is built.
    if (!file.isFile) return WmsResult.NotFound
    val idPart = MultipartBody.Part.createFormData("photo_id", photoId)
    val filePart =
        MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody("image/jpeg".toMediaType()),
        )
    val result =
        call(
            { wmsApi.uploadUnidentifiedPhoto(unidentifiedId, idPart, filePart) },
            emptyBody = WmsResult.UnidentifiedPhotoSent,
            onOk = { WmsResult.UnidentifiedPhotoSent },
        )
    // The file is deleted only when the result is UnidentifiedPhotoSent, so any other result
    // leaves it on disk.
    if (result is WmsResult.UnidentifiedPhotoSent) file.delete()
    return result
}
