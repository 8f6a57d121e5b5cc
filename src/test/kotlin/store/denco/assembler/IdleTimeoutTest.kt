package store.denco.assembler

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import store.denco.assembler.data.store.accessToken

/** Session guard: a quarter hour in the background ends the session (MainActivity's process-lifecycle observer). */
@RunWith(RobolectricTestRunner::class)
class IdleTimeoutTest {

    /** The platform runs the manifest's InitializationProvider (the process lifecycle) at start; Robolectric does not. */
    @get:Rule(order = 0)
    val processStart = object : ExternalResource() {
        override fun before() { Robolectric.setupContentProvider(InitializationProvider::class.java) }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aQuarterHourInTheBackgroundSendsToLogin() {
        compose.signIn()
        val scenario = compose.activityRule.scenario
        scenario.moveToState(Lifecycle.State.CREATED)
        // The process lifecycle reports the stop 700 ms after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(16))
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForText(text(R.string.login_headline_badge))
        compose.assertNotShown(HUB_TITLE)
        assertNull(compose.activity.secureStore.accessToken)
    }
}
