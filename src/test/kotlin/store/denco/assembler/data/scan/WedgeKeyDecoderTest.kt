/*
 * Drives WedgeKeyDecoder directly with made-up key-down events and timestamps, with no activity
 * involved. The private type helper feeds a string one key per character at a fixed gap and
 * returns the time after the last key. Each test passes that time on to the closing Enter, Tab or
 * idle flush, so the decoder's timing rules are checked against exact gaps.
 */
package store.denco.assembler.data.scan

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The keyboard-wedge decoder that scan intake rests on. */
@RunWith(RobolectricTestRunner::class)
class WedgeKeyDecoderTest {

    /**
     * Maps only digits and ASCII letters. An uppercase letter is sent as the same keycode with
     * META_SHIFT_ON, so "Ab12" goes out as shifted A, then B, 1, 2. Every key must return null,
     * because a code is expected only when a terminator arrives.
     */
    private fun WedgeKeyDecoder.type(text: String, start: Long, gapMs: Long): Long {
        var t = start
        for (c in text) {
            val shift = c.isUpperCase()
            val code = when {
                c.isDigit() -> KeyEvent.KEYCODE_0 + (c - '0')
                else -> KeyEvent.KEYCODE_A + (c.lowercaseChar() - 'a')
            }
            assertNull(onKey(KeyEvent.ACTION_DOWN, code, if (shift) KeyEvent.META_SHIFT_ON else 0, t))
            t += gapMs
        }
        return t
    }

    @Test
    fun scannerBurstEndedByEnterIsOneCode() {
        val d = WedgeKeyDecoder()
        // Four keys 10 ms apart from 1000 leave t at 1040 for the Enter, and the case of each
        // letter comes back from its shift flag.
        val t = d.type("Ab12", 1_000, 10)
        assertEquals("Ab12", d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, t))
    }

    @Test
    fun slowTypingOfShortCodeIsNotAScan_longCodeIs() {
        val d = WedgeKeyDecoder()
        // At 200 ms gaps, "1234" counts as hand typing and its Enter returns null. The same pace
        // over 20 digits still yields a code on Tab.
        var t = d.type("1234", 1_000, 200)
        assertNull(d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, t))
        val long = "1".repeat(20)
        t = d.type(long, t + 100, 200)
        assertEquals(long, d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0, t))
    }

    @Test
    fun pauseOverGapDropsTheStaleBurst_idleFlushGivesTheRest() {
        val d = WedgeKeyDecoder()
        // "99" ends at 1020, and "AB" starts 800 ms later. The test expects that pause to drop
        // "99". A flush 100 ms after the last key still returns null, while one 800 ms after
        // returns "AB" alone.
        val t = d.type("99", 1_000, 10)
        val t2 = d.type("AB", t + 800, 10)
        assertNull(d.flushIdle(now = t2 + 100, scheduledAt = t2 + 100))
        assertEquals("AB", d.flushIdle(now = t2 + 800, scheduledAt = t2 + 800))
    }

    @Test
    fun altNumpadAndCtrlBracketGiveGroupSeparators() {
        val d = WedgeKeyDecoder()
        var t = d.type("01", 1_000, 10)
        d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.META_ALT_ON, t)
        d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_9, KeyEvent.META_ALT_ON, t + 5)
        d.onKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT, 0, t + 10)
        d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_RIGHT_BRACKET, KeyEvent.META_CTRL_ON, t + 15)
        t = d.type("9", t + 20, 10)
        assertEquals("01\u001D\u001D9", d.onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, t))
    }
}
