/*
 * Stores one BoxLocal per supply as JSON under dir; read yields null for missing or undecodable
 * files, and write swallows every failure after writing a .tmp sibling and renaming it over the
 * target.
 */
package store.denco.assembler.feature.wms.boxes

import java.io.File
import kotlinx.serialization.json.Json

/**
 * Атомарный per-supply file-store: `boxes_<supplyId>.json` в [dir], запись через temp→rename.
 * Загрязнённые/нечитаемые файлы НЕ крэшат — read возвращает null, ошибки write глотаются.
 */
class BoxesStore(private val dir: File) {

    private val json = Json { ignoreUnknownKeys = true }

    private fun file(supplyId: String): File {
        // Keeps only letters, digits and hyphens, so "a/../b" becomes "ab" and the file cannot
        // land outside dir.
        val safe = supplyId.filter { it.isLetterOrDigit() || it == '-' }
        return File(dir, "boxes_$safe.json")
    }

    fun read(supplyId: String): BoxLocal? = runCatching {
        val f = file(supplyId)
        if (!f.isFile) null
        else json.decodeFromString(BoxLocal.serializer(), f.readText())
    }.getOrNull()

    fun write(supplyId: String, local: BoxLocal) {
        runCatching {
            dir.mkdirs()
            val target = file(supplyId)
            val tmp = File(dir, target.name + ".tmp")
            tmp.writeText(json.encodeToString(BoxLocal.serializer(), local))
            // When the rename fails, the target is deleted and the rename is tried once more.
            if (!tmp.renameTo(target)) {
                target.delete()
                tmp.renameTo(target)
            }
        }
    }
}
