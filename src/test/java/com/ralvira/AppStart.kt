/*
 * Prints the texts of the first screen shown after the splash and saves a PNG picture of it, as a
 * quick look at app start. The rule chain brings the local backend up before the compose rule
 * launches the activity and takes it down afterwards. This gives the splash's session check a
 * server to reach.
 */
package com.ralvira

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import backend.LocalBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): `mvn -B test -Dtest=AppStart`. Starts the backend stand-in on
 * 127.0.0.1, launches RalviraApp and MainActivity under Robolectric, prints the texts of the first
 * screen after the splash and writes its picture to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
  private val compose = createAndroidComposeRule<MainActivity>()
  /**
   * outerRule wraps around compose, so the backend starts before the activity launches and stops
   * only after it has closed.
   */
  @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun before() = LocalBackend.start()
    override fun after() = LocalBackend.stop()
  }).around(compose)

  @Test fun start() {
    // Waits for the splash text to vanish rather than for a named screen, so whichever screen
    // comes first is reported.
    compose.waitUntil(10_000) { compose.onAllNodes(hasText("Checking your session…")).fetchSemanticsNodes().isEmpty() }
    // The unmerged tree lists texts held inside merged nodes, such as button labels, one by one.
    val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
      .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
    println("First screen: " + texts.joinToString(" | "))
    val png = File("target/app-start.png")
    // Relies on the class's NATIVE graphics mode to render real pixels. The quality argument is
    // ignored for lossless PNG.
    png.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Picture: " + png.absolutePath)
  }
}
