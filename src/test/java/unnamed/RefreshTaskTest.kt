/*
 * Runs RefreshTask on a TextFieldSelectionManager holding hello world, with a Robolectric
 * clipboard, and records each value the manager sends to its change callback. With collapse set,
 * the selected text is copied and the selection collapses to its end. Without it, the text is
 * copied and no change is sent. An empty selection, or text shown through
 * PasswordVisualTransformation, leaves the clipboard and the callback untouched.
 */
package unnamed

import androidx.compose.ui.platform.AndroidClipboardManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RefreshTaskTest {
  private val clipboard = AndroidClipboardManager(RuntimeEnvironment.getApplication())
  private val changes = ArrayList<TextFieldValue>()

  /**
   * Builds the manager, runs the task to completion on the calling thread, and returns the manager
   * so a test can read its handle state afterwards.
   */
  private fun copy(selection: TextRange, collapse: Boolean, shown: VisualTransformation = VisualTransformation.None): TextFieldSelectionManager {
    val target = TextFieldSelectionManager(TextFieldValue("hello world", selection), shown, clipboard) { changes += it }
    runBlocking { runTask(RefreshTask(target, collapse, null)) }
    return target
  }

  @Test fun cutCopiesSelectionAndCollapsesToItsEnd() {
    val target = copy(TextRange(6, 11), collapse = true)
    assertEquals("world", clipboard.getText()?.text)
    assertEquals(TextFieldValue("hello world", TextRange(11)), changes.single())
    assertEquals(HandleState.None, target.handleState)
  }

  @Test fun copyKeepsSelectionAndEmptyOrPasswordCopiesNothing() {
    copy(TextRange(0, 5), collapse = false)
    assertEquals("hello", clipboard.getText()?.text)
    assertTrue(changes.isEmpty())
    clipboard.setText(androidx.compose.ui.text.AnnotatedString("old"))
    copy(TextRange(3), collapse = true)
    copy(TextRange(0, 5), collapse = true, PasswordVisualTransformation())
    assertEquals("old", clipboard.getText()?.text)
    assertTrue(changes.isEmpty())
  }
}
