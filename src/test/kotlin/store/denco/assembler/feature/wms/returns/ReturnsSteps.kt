package store.denco.assembler.feature.wms.returns

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.serialization.json.JsonElement
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.HUB_TITLE
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.scanUrovo
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.CameraStub
import store.denco.stubs.StubBackend
import store.denco.stubs.StubData
import store.denco.stubs.StubData.str

/** Waits for [label], scrolls it into view when it sits in a scrolled column, and taps it. */
fun ComposeTestRule.tap(label: String) {
    waitForText(label)
    val node = onAllNodesWithText(label, substring = true).onFirst()
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** The camera permission, as the user grants it when the app asks. */
fun grantCamera() = shadowOf(appContext as Application).grantPermissions(Manifest.permission.CAMERA)

/**
 * Takes a photo as the user does once the viewfinder shows the camera's picture (stubs/CameraStub.kt): taps the
 * shutter, a button labelled "Снять фото" or the round one that reads only as its click label.
 */
fun ComposeTestRule.shoot() {
    val label = text(R.string.ret_photo_shoot)
    val shutter = hasText(label) or SemanticsMatcher("click label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }
    waitForStub { CameraStub.streaming }
    val node = onAllNodes(shutter).onFirst()
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/**
 * Waits (real time) until the stand-in's row of [table] with id [id] satisfies [check]. Each poll idles the main
 * looper first: the app's coroutines resume there, and waitUntil alone does not run it.
 */
fun ComposeTestRule.waitForRow(table: String, id: String, check: (MutableMap<String, JsonElement>) -> Boolean) =
    waitUntil(15_000) { waitForIdle(); StubData.table(table).first { it.str("id") == id }.let(check) }

/**
 * Scans parcel [code] until its card, showing [name], opens: a scan before the warehouse list has loaded is dropped
 * (the app's rule), so the parcel is scanned again, as a worker would.
 */
fun ComposeTestRule.scanParcel(code: String, name: String) =
    waitUntil(15_000) { scanUrovo(code); onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }

/**
 * An outage: the backend answers gradings 503 while returns r-1001 and r-1002 are graded good at their suggested
 * cells, so both wait in the outbox; then back to the hub. The outage goes on until the caller ends it.
 */
fun AndroidComposeTestRule<*, MainActivity>.gradeTwoReturnsInAnOutage() {
    StubBackend.start().outage = "/grade"
    tap(text(R.string.ret_title))
    for ((code, name, cell) in listOf(Triple("WB-RET-1001", "Футболка чёрная M", "A-01-01"), Triple("OZ-RET-1002", "Кружка белая", "A-01-02"))) {
        scanParcel(code, name)
        tap(text(R.string.ret_grade_good))
        tap(text(R.string.ret_place_now))
        tap(text(R.string.ret_cell_put_at, cell))
        waitForText(text(R.string.ret_q_offline_title))
        tap(text(R.string.ret_ok_next))
    }
    backToHub()
}

/** Back to the hub, a step at a time, as the worker presses Back. */
fun AndroidComposeTestRule<*, MainActivity>.backToHub() = waitUntil(15_000) {
    onAllNodesWithText(HUB_TITLE).fetchSemanticsNodes().isNotEmpty().also { hub ->
        if (!hub) runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }.also { waitForIdle() }
    }
}
