@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.YieldContext
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.safeIsDispatchNeeded

/**
 * Collector that sends each value together with [index] to [channel], then yields.
 */
class FlowEmitter(
  @JvmField val channel: SendChannel<Any?>,
  @JvmField val index: Int,
) : SuspendOwner {
  override fun start(value: Any?, completion: Continuation<Any?>): Any? {
    var frame: SuspendRunner? = null
    // Reuse the continuation frame when it carries the resume flag.
    if (completion is SuspendRunner) {
      // The top bit of label marks a frame handed back for resumption. The bit is cleared and the
      // frame reused; otherwise a new frame wraps completion.
      val pending = completion.label
      if ((pending and Int.MIN_VALUE) != 0) {
        completion.label = pending - Int.MIN_VALUE
        frame = completion
      }
    }
    if (frame == null) {
      frame = SuspendRunner(this, completion)
    }
    val result = frame.result
    val label = frame.label
    var dispatched: DispatchedContinuation<*>? = null
    val unit: Any = Unit
    val suspended: Any = COROUTINE_SUSPENDED
    if (label != 0) {
      if (label != 1) {
        if (label == 2) {
          v71.H(result)
          return unit
        }
        c.p("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      v71.H(result)
    } else {
      v71.H(result)
      val indexed = IndexedValue(this.index, value)
      // Label 1 is set before the send, so a suspended send resumes into the yield step.
      frame.label = 1
      if (channel::send.startCoroutineUninterceptedOrReturn(indexed, frame) == suspended) {
        return suspended
      }
    }
    // After sending, the coroutine yields: it is redispatched with unit and returns the suspended
    // marker. When no dispatch is needed, a YieldContext is added to the context first. Without a
    // DispatchedContinuation it returns unit at once.
    frame.label = 2
    val context = frame.context
    context.ensureActive()
    val intercepted = frame.intercepted()
    if (intercepted is DispatchedContinuation<*>) {
      dispatched = intercepted
    }
    val outcome: Any?
    if (dispatched == null) {
      outcome = unit
    } else {
      val dispatcher = dispatched.dispatcher
      if (dispatcher.safeIsDispatchNeeded(context)) {
        dispatched._state = unit
        dispatched.resumeMode = MODE_CANCELLABLE
        dispatcher.dispatch(context, dispatched)
      } else {
        val yieldContext = context + YieldContext()
        dispatched._state = unit
        dispatched.resumeMode = MODE_CANCELLABLE
        dispatcher.dispatch(yieldContext, dispatched)
      }
      outcome = suspended
    }
    if ((if (outcome != suspended) unit else outcome) != suspended) {
      return unit
    }
    return suspended
  }
}
