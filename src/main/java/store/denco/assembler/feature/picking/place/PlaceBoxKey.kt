package store.denco.assembler.feature.picking.place

/**
 * Кратчайшая длина суффикса, уникально распознающая тару среди [codes]
 * (последние N символов кода). Пустые коды исключаются. Фолбэк, если
 * уникального суффикса короче нет, — вся длина самой длинной метки.
 */
fun boxKeyLen(codes: List<String>): Int {
    val labels = codes.filter { it.isNotBlank() }
    // With one label or none there is nothing to tell apart.
    if (labels.size <= 1) return MIN_BOX_KEY_LEN
    val max = labels.maxOf { it.length }
    for (n in MIN_BOX_KEY_LEN until max) {
        val keys = labels.map { it.takeLast(n) }
        // Equal sizes mean no two labels share their last n characters. Identical labels never
        // pass, so the result falls back to max.
        if (keys.size == keys.toSet().size) return n
    }
    return max
}

const val MIN_BOX_KEY_LEN = 2
