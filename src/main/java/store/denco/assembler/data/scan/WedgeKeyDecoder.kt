package store.denco.assembler.data.scan

import android.util.Log
import android.view.KeyEvent
import store.denco.assembler.util.trimScan

/**
 * Принимает сырые нажатия клавиш (keyboard wedge) и собирает
 * из них строку скана. Чистая логика без Android-вью — удобно гонять
 * на хосте параметрами.
 *
 * Две эвристики отделяют сканер от печати с клавы:
 *  - пауза между нажатиями ≤ [WEDGE_MAX_GAP_MS], иначе набор отбрасывается;
 *  - короткий код должен дать среднюю паузу ≤ [WEDGE_MAX_MEAN_GAP_MS].
 *
 * Alt + цифры цифрового блока набирают код символа, который добавляется
 * в буфер при отпускании Alt.
 */
internal class WedgeKeyDecoder {

    private val buffer = StringBuilder()
    private var burstChars = 0
    private var burstStartAt = 0L
    private var lastKeyAt = 0L
    private var idleRestarts = 0
    /** Код символа, набираемый через Alt+цифры; -1, пока набора нет. */
    private var altCodePoint = -1

    /**
     * Отдаёт готовый код, если на это нажатие он собрался, иначе null.
     *
     * @param action KeyEvent.ACTION_DOWN / ACTION_UP; прочие действия игнорируются.
     * @param keyCode `KeyEvent.getKeyCode()`.
     * @param metaState `KeyEvent.getMetaState()` (для модификаторов).
     * @param eventTime `KeyEvent.getEventTime()`.
     */
    fun onKey(action: Int, keyCode: Int, metaState: Int, eventTime: Long): String? {
        if (action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> {
                    val code = altCodePoint
                    altCodePoint = -1
                    if (code > 0) append(code.toChar(), eventTime)
                }
            }
            return null
        }
        if (action != KeyEvent.ACTION_DOWN) return null

        val altHeld = metaState and ALT_MASK != 0

        // Код через Alt + цифры цифрового блока (KEYCODE_NUMPAD_0..9):
        // каждая цифра сдвигает код (×10 + цифра).
        val altDigit = keyCode - KeyEvent.KEYCODE_NUMPAD_0
        if (altHeld && altDigit in 0..9) {
            val gap = eventTime - lastKeyAt
            if (altCodePoint < 0 && gap > WEDGE_MAX_GAP_MS) dropStaleBurst(gap)
            altCodePoint = (maxOf(altCodePoint, 0) * 10 + altDigit).coerceAtMost(0xFFFF)
            lastKeyAt = eventTime
            return null
        }

        when (keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_TAB -> {
                return flush(terminated = true)
            }
        }

        // Ctrl-комбинации буквы не вносят:
        // Ctrl+C/V/S и подобное не сливаются в скан.
        // Ctrl+] это group separator сканера.
        if (metaState and CTRL_MASK != 0) {
            if (keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET) append('\u001D', eventTime)
            return null
        }

        // KEYCODE_F8 тоже даёт group separator.
        if (keyCode == 138) {
            append('\u001D', eventTime)
            return null
        }

        val shift = metaState and SHIFT_MASK != 0
        usAsciiChar(keyCode, shift)?.let { append(it, eventTime) }
        return null
    }

    private fun append(ch: Char, eventTime: Long) {
        val gap = eventTime - lastKeyAt
        if (gap > WEDGE_MAX_GAP_MS) dropStaleBurst(gap)
        if (buffer.isEmpty()) burstStartAt = eventTime
        buffer.append(ch)
        burstChars++
        lastKeyAt = eventTime
    }

    private fun dropStaleBurst(gapMs: Long) {
        if (buffer.isNotEmpty()) {
            val reason = "gap ${gapMs}ms > $WEDGE_MAX_GAP_MS ms, buffered=${buffer.length}"
            Log.i(TAG, "drop: $reason")
            ScanDiag.dropped(reason)
        }
        resetBurst()
    }

    private fun resetBurst() {
        buffer.setLength(0)
        burstChars = 0
        idleRestarts = 0
    }

    /** Быстрый набор: ≥2 нажатий и средняя пауза ≤ [WEDGE_MAX_MEAN_GAP_MS]. */
    private fun isScannerBurst(): Boolean {
        return burstChars >= 2 && lastKeyAt - burstStartAt <= (burstChars - 1) * WEDGE_MAX_MEAN_GAP_MS
    }

    /**
     * Отдаёт код по таймауту тишины, если буфер непустой и с последнего нажатия
     * прошло не меньше [WEDGE_IDLE_FLUSH_MS]. Если таймер сработал с опозданием
     * больше [WEDGE_IDLE_LATE_MS], до [WEDGE_IDLE_MAX_RESTARTS] раз ждёт ещё.
     */
    fun flushIdle(now: Long, scheduledAt: Long): String? {
        if (buffer.isEmpty()) return null
        if (now - lastKeyAt < WEDGE_IDLE_FLUSH_MS) return null
        val lateMs = now - scheduledAt
        if (lateMs > WEDGE_IDLE_LATE_MS && idleRestarts < WEDGE_IDLE_MAX_RESTARTS) {
            idleRestarts++
            return null
        }
        return flush(terminated = false)
    }

    /** Есть ли ещё неотданные символы. */
    fun hasPendingBurst(): Boolean = buffer.isNotEmpty()

    private fun flush(terminated: Boolean): String? {
        val raw = buffer.toString()
        val scan = trimScan(raw)
        val bursty = isScannerBurst()
        val chars = burstChars
        val meanGap = if (burstChars > 1) (lastKeyAt - burstStartAt) / (burstChars - 1) else 0L
        resetBurst()
        altCodePoint = -1
        if (scan.length < WEDGE_MIN_LEN) {
            if (chars > 0) {
                val reason = "len=${scan.length} < $WEDGE_MIN_LEN, terminated=$terminated"
                Log.i(TAG, "drop: $reason")
                ScanDiag.dropped(reason)
            }
            return null
        }
        if (scan.length >= WEDGE_LONG_CODE_LEN || bursty) return scan
        val reason = "mean gap ${meanGap}ms > $WEDGE_MAX_MEAN_GAP_MS ms " +
            "(len=${scan.length}, terminated=$terminated)"
        Log.i(TAG, "drop: $reason")
        ScanDiag.dropped(reason)
        return null
    }

    companion object {
        private const val TAG = "WedgeScan"
        /**
         * Наибольшая пауза между идущими подряд нажатиями. Незаконченный набор
         * с паузой больше этой отбрасываем.
         */
        private const val WEDGE_MAX_GAP_MS = 700L
        /** Тишина после последнего нажатия, после которой буфер отдаётся без терминатора. */
        const val WEDGE_IDLE_FLUSH_MS = 750L
        /** Наибольшая средняя пауза, при которой короткий код считается сканом. */
        private const val WEDGE_MAX_MEAN_GAP_MS = 50L
        private const val WEDGE_MIN_LEN = 2
        /** Коды от этой длины пропускаем даже при медленном наборе. */
        private const val WEDGE_LONG_CODE_LEN = 20
        private const val WEDGE_IDLE_LATE_MS = 50L
        private const val WEDGE_IDLE_MAX_RESTARTS = 3

        private const val ALT_MASK =
            KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON or KeyEvent.META_ALT_RIGHT_ON
        private const val SHIFT_MASK =
            KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON or KeyEvent.META_SHIFT_RIGHT_ON
        private const val CTRL_MASK =
            KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON or KeyEvent.META_CTRL_RIGHT_ON

        private const val DIGITS = "0123456789"
        private const val SHIFTED_DIGITS = ")!@#$%^&*("

        /**
         * US-ASCII печатные символы (буквы, цифры, цифровой блок и знаки)
         * из `KEYCODE_*` по US-раскладке. Shift = [shift].
         * Прочие клавиши дают null.
         */
        fun usAsciiChar(keyCode: Int, shift: Boolean): Char? = when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ->
                (if (shift) SHIFTED_DIGITS else DIGITS)[keyCode - KeyEvent.KEYCODE_0]

            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                val c = ('a' + (keyCode - KeyEvent.KEYCODE_A))
                if (shift) c.uppercaseChar() else c
            }
            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 ->
                ('0' + (keyCode - KeyEvent.KEYCODE_NUMPAD_0))
            KeyEvent.KEYCODE_SPACE -> ' '

            KeyEvent.KEYCODE_COMMA -> if (shift) '<' else ','
            KeyEvent.KEYCODE_PERIOD -> if (shift) '>' else '.'
            KeyEvent.KEYCODE_MINUS -> if (shift) '_' else '-'
            KeyEvent.KEYCODE_EQUALS -> if (shift) '+' else '='
            KeyEvent.KEYCODE_LEFT_BRACKET -> if (shift) '{' else '['
            KeyEvent.KEYCODE_RIGHT_BRACKET -> if (shift) '}' else ']'
            KeyEvent.KEYCODE_BACKSLASH -> if (shift) '|' else '\\'
            KeyEvent.KEYCODE_SEMICOLON -> if (shift) ':' else ';'
            KeyEvent.KEYCODE_APOSTROPHE -> if (shift) '"' else '\''
            KeyEvent.KEYCODE_GRAVE -> if (shift) '~' else '`'
            KeyEvent.KEYCODE_SLASH -> if (shift) '?' else '/'

            KeyEvent.KEYCODE_AT -> '@'
            KeyEvent.KEYCODE_POUND -> '#'
            KeyEvent.KEYCODE_STAR -> '*'
            KeyEvent.KEYCODE_PLUS -> '+'
            KeyEvent.KEYCODE_NUMPAD_DIVIDE -> '/'
            KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> '*'
            KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> '-'
            KeyEvent.KEYCODE_NUMPAD_ADD -> '+'
            KeyEvent.KEYCODE_NUMPAD_DOT -> '.'
            KeyEvent.KEYCODE_NUMPAD_EQUALS -> '='
            else -> null
        }
    }
}
