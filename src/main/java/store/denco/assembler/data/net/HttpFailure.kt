/*
 * Wraps an HTTP error's status, body and headers, and pulls operator-facing text, named fields and
 * a retry delay out of a JSON body. The body is parsed only once, lazily, into obj, and every
 * accessor reads from that. Accessors return null instead of throwing when the body is missing, is
 * not a JSON object, or lacks the field. detail() tries message, then detail, then detail.message,
 * so text() falls back to the phrase with the code only when all three are absent or blank.
 */
package store.denco.assembler.data.net

import android.content.Context

import androidx.annotation.StringRes

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Headers

import store.denco.assembler.R

/** Сырой провал HTTP-слоя под ручной парс: [code] + [body] тела ответа (или `null` без тела).
 *  Тело класса `data` — структурное равенство по `(code, body, headers)`. */
data class HttpFailure(
    val code: Int,
    val body: String?,
    val headers: Headers? = null,
) {
    /** Разобранный JSON-объект тела; без тела или битый → null. */
    private val obj: JsonObject? by lazy {
        // A body that parses to an array or a primitive becomes null, so a body such as [1,2]
        // yields no fields at all.
        body?.let { runCatching { errorJson.parseToJsonElement(it) as? JsonObject }.getOrNull() }
    }

    /** Текст ошибки для оператора: `message`/`detail` тела — иначе фраза с кодом. */
    fun text(context: Context, @StringRes fallback: Int): String =
        detail() ?: context.getString(R.string.error_with_code, context.getString(fallback), code)

    /** `message` → `detail` → `detail.message` тела. */
    fun detail(): String? = field("message") ?: field("detail")
        ?: runCatching { obj?.get("detail")?.jsonObject?.get("message")?.jsonPrimitive?.contentOrNull }
            .getOrNull()?.takeIf { it.isNotBlank() }

    /** Строковое поле верхнего уровня тела; пустое или сбой парса → null. */
    fun field(name: String): String? =
        runCatching { (obj?.get(name) as? JsonPrimitive)?.contentOrNull }
            .getOrNull()?.takeIf { it.isNotBlank() }

    /** Строковое поле вложенного `detail`; пустое или сбой парса → null. */
    fun detailField(name: String): String? =
        runCatching { (obj?.get("detail")?.jsonObject?.get(name) as? JsonPrimitive)?.contentOrNull }
            .getOrNull()?.takeIf { it.isNotBlank() }

    /** Терпимый декод поля тела через [serializer]: сбой парса = `null`, не throw. */
    fun <T> nested(name: String, serializer: DeserializationStrategy<T>): T? = runCatching {
        // A missing field gives null without calling the serializer, and a field that doesn't
        // match the serializer is swallowed by runCatching.
        obj?.get(name)?.let { errorJson.decodeFromJsonElement(serializer, it) }
    }.getOrNull()

    /** Целое число секунд из заголовка `Retry-After`; незаданный/не число → `null`. */
    fun retryAfterHeader(): Int? = headers?.get("Retry-After")?.trim()?.toIntOrNull()
}
