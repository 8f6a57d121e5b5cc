package store.denco.assembler.feature.wms

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.waitForText

/** Jobs 25, 26, 27 and 29: container move, the container registry, container contents and the SKU card. */
@RunWith(RobolectricTestRunner::class)
class ContainersTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Job 25: a box scanned on the hub opens its card with its address and contents. */
    @Test
    fun scannedBoxOpensItsCard() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        compose.signIn()
        scanUrovo("BOX-0001")
        compose.waitForText("RCV-01")
        compose.waitForText("Футболка хлопковая белая")
    }
}
