/*
 * Stand-in backend's seed: plain JSON files in stubs/data/, read once per test into mutable state that the
 * endpoints change (a login issues a token, a confirm changes a quantity, an undo restores it).
 */
package store.denco.stubs

import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object StubData {
    private val cache = mutableMapOf<String, MutableList<MutableMap<String, JsonElement>>>()

    /** Drops the changed state: the next [table] call reads the seed again. */
    @Synchronized
    fun clear() = cache.clear()

    /** The rows of stubs/data/[name].json (an array of objects), as mutable maps; the same list on every call. */
    @Synchronized
    fun table(name: String): MutableList<MutableMap<String, JsonElement>> = cache.getOrPut(name) {
        StubBackend.json.parseToJsonElement(File(StubBackend.DIR, "data/$name.json").readText())
            .jsonArray.mapTo(java.util.concurrent.CopyOnWriteArrayList()) { it.jsonObject.toMutableMap() }
    }

    fun MutableMap<String, JsonElement>.str(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString || it.toString() != "null" }?.content
    fun MutableMap<String, JsonElement>.int(key: String): Int? = (this[key] as? JsonPrimitive)?.content?.toIntOrNull()
    fun MutableMap<String, JsonElement>.obj(): JsonObject = JsonObject(this)
    fun rows(list: List<MutableMap<String, JsonElement>>): JsonArray = JsonArray(list.map { JsonObject(it) })
    fun JsonElement.text(): String? = (this as? JsonPrimitive)?.takeIf { it.toString() != "null" }?.content
    fun JsonObject.text(key: String): String? = this[key]?.text()
    fun JsonElement.intOrNull(): Int? = (this as? JsonPrimitive)?.content?.toIntOrNull()
    fun JsonElement.primitive(): JsonPrimitive = jsonPrimitive
}
