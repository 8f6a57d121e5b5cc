package store.denco.assembler.feature.wms.returns

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.serialization.json.JsonElement
import org.robolectric.Shadows.shadowOf
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import store.denco.stubs.CameraStub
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
