package store.denco.assembler.feature.picking

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.scanUrovo
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForText
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/** Job 38: the pick list walk — the whole warehouse's list loads, scans of a stop's item close it, the confirm reaches the backend. */
@RunWith(RobolectricTestRunner::class)
class PickingTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun scansCloseTheStopAndItsConfirmReachesTheBackend() {
        // A closed stop is confirmed after the return window; the test does not wait it out.
        PickingViewModel.returnWindowMs = 0
        compose.signIn()
        compose.waitForText(text(R.string.pick_scope_title))
        compose.onAllNodesWithText(text(R.string.pick_scope_title)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForText("Футболка красная")
        // The first stop: the T-shirt's cell, two orders' lines, three units in all.
        repeat(3) {
            scanUrovo("4600000000011")
            compose.waitForIdle()
        }
        val log = StubBackend.start().log
        compose.waitUntil(15_000) { log.any { it.contains("pick-list/lines/pl-1/confirm") } }
        val lines = StubData.table("picking_lines")
        compose.waitUntil(15_000) { lines.first { it.str("line_id") == "pl-2" }.str("pick_outcome") != null }
        assertEquals(listOf("picked", "picked"), lines.filter { it.str("sku_id") == "sku-p1" }.map { it.str("pick_outcome") })
    }
}
