package store.denco.assembler.feature.wms.returns

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.serialization.json.JsonElement
import store.denco.assembler.waitForText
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

/**
 * Waits (real time) until the stand-in's row of [table] with id [id] satisfies [check]. Each poll idles the main
 * looper first: the app's coroutines resume there, and waitUntil alone does not run it.
 */
fun ComposeTestRule.waitForRow(table: String, id: String, check: (MutableMap<String, JsonElement>) -> Boolean) =
    waitUntil(15_000) { waitForIdle(); StubData.table(table).first { it.str("id") == id }.let(check) }
