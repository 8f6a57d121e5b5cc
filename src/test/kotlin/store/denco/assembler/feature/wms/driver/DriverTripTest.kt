/*
 * Two Robolectric UI tests run the driver's pickup trip with driver credentials, then check the
 * stub backend's returns_trips row for trip-1, not only the screen. Each test starts the trip and
 * waits for the row's status to read in_transit before acting on any point. The decline helper is
 * called once for each point the test does not hand over, and the trip is closed afterwards. The
 * photo test grants the camera first and waits for one act-photo call before going on.
 */
package store.denco.assembler.feature.wms.driver

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.feature.calls
import store.denco.assembler.feature.wms.returns.grantCamera
import store.denco.assembler.feature.wms.returns.shoot
import store.denco.assembler.feature.wms.returns.tap
import store.denco.assembler.feature.wms.returns.waitForRow
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

/**
 * Driver pickup trip: the driver starts the trip, declines both pickup points and closes the trip; or hands over the
 * first point's cargo, confirmed with a photo of the act from the camera (stubs/CameraStub.kt).
 */
@RunWith(RobolectricTestRunner::class)
class DriverTripTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Taps decline, then the reason given as a string resource, then confirm; the first test uses
     * it twice, once for each of the two pickup points.
     */
    private fun decline(reason: Int) {
        compose.tap(text(R.string.drv_decline))
        compose.tap(text(reason))
        compose.tap(text(R.string.drv_confirm))
    }

    @Test
    fun tripIsStartedDeclinedAndClosed() {
        compose.signIn("+79990000003", "driver123")
        compose.tap(text(R.string.drv_title))
        compose.waitForText("ПВЗ Wildberries")
        compose.tap(text(R.string.drv_start))
        // Declines come only after the stub row shows in_transit, so they act on a trip that has
        // started.
        compose.waitForRow("returns_trips", "trip-1") { it.str("status") == "in_transit" }
        decline(R.string.drv_decline_closed)
        decline(R.string.drv_decline_no_cargo)
        compose.tap(text(R.string.drv_close_trip))
        compose.waitForText(text(R.string.drv_route_done))
        compose.waitForRow("returns_trips", "trip-1") { it.str("status") == "closed" }
    }

    @Test
    fun pointIsConfirmedWithAnActPhoto() {
        // The permission is granted before sign-in, ahead of shoot taking the act photo.
        grantCamera()
        compose.signIn("+79990000003", "driver123")
        compose.tap(text(R.string.drv_title))
        compose.waitForText("ПВЗ Wildberries")
        compose.tap(text(R.string.drv_start))
        compose.waitForRow("returns_trips", "trip-1") { it.str("status") == "in_transit" }
        compose.tap(text(R.string.drv_handover))
        compose.shoot()
        compose.waitForText(text(R.string.drv_act_photos, 1, 3))
        compose.tap(text(R.string.drv_confirm))
        // Waits until the stub has logged exactly one call to pk-1's act-photo path.
        compose.waitForStub { calls("pickups/pk-1/act-photo") == 1 }
        decline(R.string.drv_decline_closed)
        compose.tap(text(R.string.drv_close_trip))
        // The closed trip must record its first point as picked with units "3"; if the row has no
        // points, the !! fails the test.
        compose.waitForRow("returns_trips", "trip-1") { trip ->
            trip.str("status") == "closed" && trip["points"]!!.jsonArray[0].jsonObject.let { it.text("status") == "picked" && it.text("units") == "3" }
        }
    }
}
