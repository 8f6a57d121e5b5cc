package store.denco.assembler.data.outbox

import kotlinx.serialization.Serializable

// Ссылка на одно фото: идентификатор photoId и локальный путь к файлу.
@Serializable
data class UnidentifiedPhotoRef(val photoId: String, val path: String)
