package store.denco.assembler.data.scan

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.Users
import store.denco.assembler.appContext
import store.denco.assembler.scanUrovo
import store.denco.assembler.text
import store.denco.assembler.waitForText

/**
 * Scan intake: a badge reaches the Login screen from each kind of scanner (Urovo broadcast, Zebra DataWedge
 * intent, keyboard wedge); each badge is known to the stand-in, so the screen moves on to its PIN step.
 */
@RunWith(RobolectricTestRunner::class)
class ScanIntakeTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun urovoBroadcast() {
        // Text around the badge's id is dropped by the app; it also keeps this code unlike other tests' scans.
        scanUrovo("qr" + Users.WORKER_BADGE)
        compose.waitForText(text(R.string.login_headline_pin))
    }

    @Test
    fun zebraIntent() {
        appContext.sendBroadcast(
            Intent("store.denco.assembler.SCAN").putExtra("com.symbol.datawedge.data_string", Users.PACKER_BADGE),
        )
        shadowOf(Looper.getMainLooper()).idle()
        // This badge has no PIN yet.
        compose.waitForText(text(R.string.login_headline_pin_setup))
    }

    @Test
    fun keyboardWedge() {
        compose.activityRule.scenario.onActivity { activity ->
            var t = SystemClock.uptimeMillis()
            for (c in Users.DRIVER_BADGE) {
                val code = when (c) {
                    in '0'..'9' -> KeyEvent.KEYCODE_0 + (c - '0')
                    '-' -> KeyEvent.KEYCODE_MINUS
                    else -> KeyEvent.KEYCODE_A + (c - 'a')
                }
                activity.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
                t += 5
            }
            activity.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0))
        }
        compose.waitForText(text(R.string.login_headline_pin))
    }
}
