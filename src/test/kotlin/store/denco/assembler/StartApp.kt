/*
 * Starts the app as a launcher would, under Robolectric, and records what the first screen shows.
 * The scenario is launched from the manifest's launch intent. The compose rule then waits for
 * idle, and the full semantics tree is printed. Last, the decor view is drawn into a bitmap and
 * written as a PNG under target/screenshots.
 */
package store.denco.assembler

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric is the host. Launches the app from the manifest's launcher intent (the stand-ins are
 * already up, see stubs/StubsPlugin), prints the shown screen's text and saves a screenshot.
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<AssemblerApp>()
        // getLaunchIntentForPackage returns null when no launcher activity is declared. The !!
        // turns that case into a test failure here.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            compose.waitForIdle()
            // The unmerged tree with unlimited depth prints every semantics node, including
            // children that merged rows would hide.
            println(compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The qualifiers give 400dp by 860dp at xhdpi (2 px per dp), so a decor view that
                // fills the screen yields an 800 by 1720 bitmap.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative, so the file lands under the test's working directory.
                // mkdirs creates the folders when they are missing.
                val out = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${out.absolutePath}")
            }
        }
    }
}
