package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

// Own classes for the compose shapes the fragments reach into and no public type has.

/** produceState's scope: the produced state plus the producer's coroutine context. */
class ProduceStateScopeImpl(state: MutableState<Any?>, override val coroutineContext: CoroutineContext) :
  ProduceStateScope<Any?>, MutableState<Any?> by state {
  override suspend fun awaitDispose(onDispose: () -> Unit): Nothing =
    try { suspendCancellableCoroutine { } } finally { onDispose() }
}

/** A text field's selection state as RefreshTask reads it. */
class TextFieldSelectionManager(
  @JvmField var value: TextFieldValue,
  @JvmField val visualTransformation: VisualTransformation,
  @JvmField val clipboardManager: ClipboardManager?,
  @JvmField val onValueChange: (TextFieldValue) -> Unit,
) {
  @JvmField var handleState: HandleState = HandleState.Selection
}

/** Which selection handles a text field shows. */
enum class HandleState { None, Selection, Cursor }

/**
 * The transition a SeekableTransitionState seeks: its target state, play time and the fraction it
 * starts from.
 */
class SeekTransition {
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
class SeekableTransitionState(
  initial: Any?,
  @JvmField val transition: SeekTransition,
  @JvmField val durationNanos: Long,
) {
  @JvmField val c_2 = mutableStateOf(initial)
  @JvmField val b = mutableStateOf(initial)
  @JvmField var o: Any? = null
  /** Animations of initial values still to run; runInitialValueAnimations runs them beside the seek. */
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
    fun q(controller: SeekableTransitionState) {
      controller.o = null
      controller.fraction = 0f
    }

    fun t(controller: SeekableTransitionState, continuation: Continuation<Any?>): Any? =
      suspend { controller.runFrames() }.startCoroutineUninterceptedOrReturn(continuation)
  }
}

/** Runs a controller's pending initial-value animations. */
fun runInitialValueAnimations(controller: SeekableTransitionState): suspend CoroutineScope.() -> Unit =
  { while (controller.n.isNotEmpty()) controller.n.removeAt(0)() }
