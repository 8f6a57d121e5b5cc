package store.denco.assembler.feature.picking

/**
 * Тактильный отклик на действие на pick-экране: ритм и число импульсов.
 */
enum class PickFeel(val rhythm: PickRhythm, val beats: Int) {
    /** Принято — одна.  */ Accepted(PickRhythm.Pulse, beats = 1),
    /** Шаг продолжения — двойной.  */ Step(PickRhythm.Double, beats = 2),
    /** Ничего нового — две волны серией.  */ NothingNew(PickRhythm.Series, beats = 2),
    /** Не тот товар — тройная.  */ WrongItem(PickRhythm.Series, beats = 3),
    /** Не та ячейка — четвёрная.  */ WrongPlace(PickRhythm.Series, beats = 4),
    /** Отказ — пять импульсов.  */ Reject(PickRhythm.Series, beats = 5);

    /**
     * Тайминги вибрации (пауза, импульс, пауза, импульс, …). Первая пауза нулевая,
     * дальше — пауза ритма [rhythm]; все импульсы одной длины.
     */
    fun timings(): LongArray {
        // The gap only precedes beats after the first; Accepted, the only Pulse, never uses it.
        val (beat, gap) = when (rhythm) {
            PickRhythm.Pulse -> BEAT_PULSE to 0L
            PickRhythm.Double -> BEAT_SHORT to GAP_SHORT
            PickRhythm.Series -> BEAT_LONG to GAP_LONG
        }
        // Two entries per beat, e.g. Step gives [0, 25, 55, 25], 105 ms; WrongItem gives six
        // entries, 300 ms.
        val out = ArrayList<Long>(beats * 2)
        repeat(beats) { i ->
            out.add(if (i == 0) 0L else gap) // ожидание до импульса
            out.add(beat)                    // активный импульс
        }
        return out.toLongArray()
    }

    private companion object {
        /** Длительности импульсов и пауз по ритмам, мс. */
        const val BEAT_PULSE = 45L
        const val BEAT_SHORT = 25L
        const val GAP_SHORT = 55L
        const val BEAT_LONG = 60L
        const val GAP_LONG = 60L
    }
}
