/*
 * Launches the real activity under Robolectric and records what each screen looks like. It skips
 * onboarding, then taps the timeline, stats and settings tabs in turn. After each step, show waits
 * for Compose to settle, prints every text node and draws the window into a PNG. Native graphics
 * mode and the fixed 400 by 800 dp window make the pictures real pixels of a set size.
 */
package com.elrelor.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric, its host here (README: "Start the app"); not one of the tests.
 * Prints each screen's texts and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // setup() drives the activity through create, start and resume, so it is on screen before
        // the first capture.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show(activity, "onboarding")
        compose.onNodeWithText(activity.getString(R.string.onboarding_skip)).performClick()
        for ((tab, name) in listOf(R.string.nav_timeline to "timeline", R.string.nav_stats to "stats", R.string.nav_settings to "settings")) {
            // Matches the tab label's own text node rather than the merged navigation item.
            compose.onNodeWithText(activity.getString(tab), useUnmergedTree = true).performClick()
            show(activity, name)
        }
    }

    private fun show(activity: Activity, name: String) {
        // Lets recomposition and layout finish, so the texts and pixels reflect the click just
        // made.
        compose.waitForIdle()
        // A node may carry several strings, so they are flattened into one list in tree order.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("== $name ==\n" + texts.joinToString("\n"))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        // Overwrites a file of the same name on each run. The quality argument has no effect for
        // PNG.
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
