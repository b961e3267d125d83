@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import androidx.compose.foundation.internal.toClipEntry
import androidx.compose.ui.platform.AndroidClipboardManager
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.getSelectedText
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

/**
 * Takes the selected text of [target], optionally collapses the selection to its end,
 * and passes the text to the target's handler.
 */
class RefreshTask(
  @JvmField val target: TextFieldSelectionManager,
  @JvmField val collapse: Boolean,
  completion: Continuation<Any?>?,
) : RawSuspendLambda(2, completion) {
  @JvmField var label = 0

  override fun h(scope: Any?, completion: Any?): Any? {
    val coroutineScope = scope as CoroutineScope
    return (q(completion as Continuation<Any?>, coroutineScope) as RefreshTask).t(Unit)
  }

  override fun q(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
    RefreshTask(
      target,
      collapse,
      completion,
    )

  override fun t(result: Any?): Any? {
    val label = this.label
    var selected: AnnotatedString? = null
    val unit: Any = Unit
    if (label != 0) {
      if (label == 1) {
        v71.H(result)
        return unit
      }
      c.p("call to 'resume' before 'invoke' with coroutine")
      return null
    }
    v71.H(result)
    val target = this.target
    // Text is taken only when the selection is not collapsed and the text is not shown as a password.
    if (!target.value.selection.collapsed && target.visualTransformation !is PasswordVisualTransformation) {
      selected = target.value.getSelectedText()
      // Collapsing sets the selection to an empty range at its end, then hides the handles.
      if (collapse) {
        val end = target.value.selection.max
        val value = TextFieldValue(target.value.annotatedString, TextRange(end, end))
        target.onValueChange(value)
        target.handleState = HandleState.None
      }
    }
    if (selected != null) {
      val handler: ClipboardManager? = target.clipboardManager
      if (handler != null) {
        val entry = selected.toClipEntry()
        // Label 1 is stored first. The handler is reached only when text was taken and a
        // clipboard is set.
        this.label = 1
        (handler as AndroidClipboardManager).setClip(entry)
        val suspended = COROUTINE_SUSPENDED
        if (unit == suspended) {
          return suspended
        }
      }
    }
    return unit
  }
}
