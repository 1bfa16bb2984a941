/*
 * Starts the in-process server held by TestServer, launches MainActivity under Robolectric, waits
 * for the sign-in screen, logs every text on it, writes a PNG of the window, and then enters an
 * email and asks for a code. The server is touched before the activity starts, so it is already
 * listening when the app is created. The test asserts nothing itself: it fails only when either
 * 30-second wait times out or a text lookup does not match exactly one node.
 */
package vn.talrilio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here (README): the replacement server in-process, then MainActivity under
 * Robolectric. Prints what the first screen shows, saves it as target/app-screen.png, then asks for
 * a sign-in code for -Demail (default demo@talrilio.vn), which the server prints.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class RunApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun run() {
        // Reading the lazy property is what starts the server; the value itself is discarded.
        TestServer.server
        ActivityScenario.launch(MainActivity::class.java).use {
            // The empty compose rule launches nothing, so this wait is what holds the test until
            // the activity has composed the send-code button.
            rule.waitUntil(30_000) { rule.onAllNodesWithText("Gửi mã").fetchSemanticsNodes().isNotEmpty() }
            // Walks the unmerged tree level by level: each level is the children of the one
            // before, and ifEmpty returning null ends the sequence. Nodes without a Text property
            // add nothing to the list.
            val texts = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
                generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                    .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.toList()
            }
            println("First screen: " + texts.joinToString(" | "))
            val out = File("target/app-screen.png")
            // The decor view is drawn at its laid-out size into an ARGB bitmap; PNG is lossless,
            // so the quality value of 100 has no effect.
            it.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                out.outputStream().use { s -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, s) }
            }
            println("Screenshot: " + out.absolutePath)
            // The email comes from the email system property when it is set.
            rule.onNodeWithText("Gmail của bạn").performTextInput(System.getProperty("email") ?: "demo@talrilio.vn")
            rule.onNodeWithText("Gửi mã").performClick()
            // The sign-in step counts as done only once the code-entry prompt appears.
            rule.waitUntil(30_000) { rule.onAllNodesWithText("Nhập mã trong email").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
