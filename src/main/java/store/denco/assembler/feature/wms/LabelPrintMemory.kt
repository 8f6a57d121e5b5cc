/*
 * Keeps label-printing choices in a private SharedPreferences file. It stores one last-used
 * warehouse, plus a printer, size and copy count for each warehouse, by appending the warehouse id
 * to each key prefix. Reads return null when nothing is stored, and writes go through the core-ktx
 * edit extension, which applies by default.
 */
package store.denco.assembler.feature.wms

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Что запомнить в этом планшете и на каком складе.
 *
 * Принтер, размер и количество копий хранятся отдельно для каждого склада.
 */
class LabelPrintMemory(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("tsd_label_print", Context.MODE_PRIVATE)

    fun warehouse(): String? = prefs.getString(KEY_WAREHOUSE, null)

    fun saveWarehouse(id: String) {
        prefs.edit { putString(KEY_WAREHOUSE, id) }
    }

    fun printer(wh: String): String? = prefs.getString(KEY_PRINTER + wh, null)
    fun size(wh: String): String? = prefs.getString(KEY_SIZE + wh, null)
    /**
     * Copies are keyed by warehouse and label type, for example copies_W1_PALLET. A missing value
     * falls back to defaultCopies, and every read is clamped to 1..2, so a stored 5 reads back as
     * 2. saveCopies stores the number unclamped.
     */
    fun copies(wh: String, type: String): Int =
        prefs.getInt(KEY_COPIES + wh + "_" + type, defaultCopies(type)).coerceIn(1, MAX_COPIES)

    fun savePrinter(wh: String, id: String) {
        prefs.edit { putString(KEY_PRINTER + wh, id) }
    }

    fun saveSize(wh: String, size: String) {
        prefs.edit { putString(KEY_SIZE + wh, size) }
    }

    fun saveCopies(wh: String, type: String, n: Int) {
        prefs.edit { putInt(KEY_COPIES + wh + "_" + type, n) }
    }

    private companion object {
        const val KEY_WAREHOUSE = "warehouse"
        const val KEY_PRINTER = "printer_"
        const val KEY_SIZE = "size_"
        const val KEY_COPIES = "copies_"
        const val MAX_COPIES = 2
    }
}
