@file:Suppress("ClassName", "FunctionName", "UNUSED_PARAMETER")

package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

// Own classes for the compose shapes the fragments reach into and no public type has.

/** produceState's scope: the produced state plus the producer's coroutine context. */
class e22(state: qi1, override val coroutineContext: CoroutineContext) :
  ProduceStateScope<Any?>, MutableState<Any?> by state {
  override suspend fun awaitDispose(onDispose: () -> Unit): Nothing =
    try { suspendCancellableCoroutine { } } finally { onDispose() }
}

/**
 * A text field's selection state as RefreshTask reads it: n() the value, f the visual
 * transformation, h the clipboard, c_2 the value callback, q() sets the handle state.
 */
class wq2(
  @JvmField var value: TextFieldValue,
  @JvmField val f: VisualTransformation,
  @JvmField val h: xr?,
  @JvmField val c_2: (TextFieldValue) -> Unit,
) {
  @JvmField var handleState: mp0 = mp0.Selection

  fun n(): TextFieldValue = value

  fun q(state: mp0) {
    handleState = state
  }

  companion object {
    fun e(text: AnnotatedString, selection: TextRange) = TextFieldValue(text, selection)
  }
}

/** Which selection handles a text field shows. */
enum class mp0 { None, Selection, Cursor }

/** The transition a wc2 seeks: its target state, play time and the fraction it starts from. */
class qu2 {
  @JvmField var target: Any? = null
  @JvmField var playTimeNanos = 0L
  @JvmField var startFraction = 0f

  fun q(target: Any?) {
    this.target = target
  }

  fun n(playTimeNanos: Long) {
    this.playTimeNanos = playTimeNanos
  }

  fun j(fraction: Float) {
    startFraction = fraction
  }
}

/**
 * Seekable controller: c_2 is the state shown and b the target. Its animation (o) moves the
 * fraction to 1 one frame at a time over durationNanos of play time; then c_2 takes the target.
 */
class wc2(initial: Any?, @JvmField val transition: qu2, @JvmField val durationNanos: Long) {
  @JvmField val c_2 = mutableStateOf(initial)
  @JvmField val b = mutableStateOf(initial)
  @JvmField var o: Any? = null
  /** Animations of initial values still to run; m40 runs them beside the seek. */
  @JvmField val n = ArrayList<suspend () -> Unit>()
  /** The last frame's play time; Long.MIN_VALUE until the first frame sets the time base. */
  @JvmField var m = Long.MIN_VALUE
  @JvmField var fraction = 0f

  fun z(fraction: Float) {
    this.fraction = fraction
  }

  fun y() {
    c_2.value = b.value
    o = null
  }

  private suspend fun runFrames() {
    o = coroutineContext[Job]
    while (fraction < 1f) {
      delay(FRAME_NANOS / 1_000_000)
      m = if (m == Long.MIN_VALUE) 0L else m + FRAME_NANOS
      transition.n(m)
      z(minOf(1f, transition.startFraction + m.toFloat() / durationNanos))
    }
  }

  companion object {
    const val FRAME_NANOS = 16_000_000L

    /** Drops the running animation, so the next one starts from the state shown. */
    fun q(controller: wc2) {
      controller.o = null
      controller.fraction = 0f
    }

    fun t(controller: wc2, continuation: uz): Any? =
      suspend { controller.runFrames() }.startCoroutineUninterceptedOrReturn(continuation)
  }
}

/** Runs a controller's pending initial-value animations. */
fun m40(controller: wc2, completion: uz?, variant: Int): suspend CoroutineScope.() -> Unit =
  { while (controller.n.isNotEmpty()) controller.n.removeAt(0)() }
