package store.denco.assembler.feature.zone

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.denco.assembler.MainActivity
import store.denco.assembler.R
import store.denco.assembler.appContext
import store.denco.assembler.signIn
import store.denco.assembler.text
import store.denco.assembler.waitForStub
import store.denco.assembler.waitForText
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import store.denco.assembler.data.offline.zone.ZoneStatus
import store.denco.assembler.ui.nav.ZoneEntryPoint
import store.denco.stubs.NetworkStub
import store.denco.stubs.StubBackend

/**
 * Zone mode, zone strip + summary, background zone sync: the zone is downloaded for offline picking (its lines
 * claimed), then released; its strip and summary; the link coming up refreshes it.
 */
@RunWith(RobolectricTestRunner::class)
class ZoneTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun tap(label: String, substring: Boolean = true) {
        compose.waitForText(label)
        val node = compose.onAllNodesWithText(label, substring = substring).onFirst()
        // Off-screen tiles of the scrolled hub are brought into view first; other nodes need no scroll.
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    @Test
    fun zoneIsDownloadedThenReleased() {
        download()
        val log = StubBackend.start().log
        assertTrue(log.any { it.endsWith("assembly/pick-list/claim") })
        tap(text(R.string.zone_btn_release))
        tap(text(R.string.zone_sheet_yes), substring = false)
        compose.waitForText(text(R.string.zone_h_not))
        assertTrue(log.any { it.endsWith("assembly/pick-list/release-zone") })
    }

    @Test
    fun lineClosedByAColleagueShowsOnTheStripAndInTheSummary() {
        download()
        // Zone line zl-1's confirm met a colleague's pick: the line settles as the zone confirm settles a conflict.
        val store = EntryPointAccessors.fromApplication(appContext, ZoneEntryPoint::class.java).zoneStore()
        runBlocking { store.settle("zl-1") { it.copy(status = ZoneStatus.COLLEAGUE) } }
        tap(text(R.string.zone_strip_decide, 1))
        compose.waitForText(text(R.string.zone_sum_decide, 1))
        compose.waitForText(text(R.string.zone_c_colleague))
    }

    private fun download() {
        compose.signIn()
        tap(text(R.string.zone_name))
        tap(text(R.string.zone_btn_download))
        compose.waitForText(text(R.string.zone_h_ready))
    }

    @Test
    fun linkComingUpRefreshesTheDownloadedZone() {
        download()
        val log = StubBackend.start().log
        val asked = log.count { it.contains("assembly/pick-list/mobile") }
        NetworkStub.down()
        NetworkStub.up()
        compose.waitForStub { log.count { it.contains("assembly/pick-list/mobile") } > asked }
    }
}
