package store.denco.assembler.ui.component.rz

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText

/** Inventory signals overlay: a rozysk "not here" that puts the place's item to a stocktake hunt shows the inventory signal overlay. */
@RunWith(RobolectricTestRunner::class)
class InventorySignalTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun notHereShowsTheHuntSignal() {
        compose.signIn()
        compose.tap(text(R.string.rz_title))
        compose.tap(text(R.string.rz_view_orders))
        compose.tap("WB-880011")
        compose.tap("Конструктор «Порт»")
        compose.tap(text(R.string.rz_nothere_btn))
        // The "not here" is held for its undo window, then sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        compose.waitForText(text(R.string.hunt_sig_added))
    }
}
