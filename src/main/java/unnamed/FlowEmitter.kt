package unnamed

/**
 * Collector that sends each value together with [index] to [channel], then yields.
 */
class FlowEmitter(
  @JvmField val channel: zm,
  @JvmField val index: Int,
) : uh0 {
  override fun o(value: Any?, completion: uz): Any? {
    var frame: qt? = null
    // Reuse the continuation frame when it carries the resume flag.
    if (completion is qt) {
      // The top bit of k marks a frame handed back for resumption. The bit is cleared and the
      // frame reused; otherwise a new frame wraps completion.
      val pending = completion.k
      if ((pending and Int.MIN_VALUE) != 0) {
        completion.k = pending - Int.MIN_VALUE
        frame = completion
      }
    }
    if (frame == null) {
      frame = qt(this, completion)
    }
    val result = frame.i
    val label = frame.k
    var dispatched: j80? = null
    val unit: Any = px2.a
    val suspended: Any = g10.COROUTINE_SUSPENDED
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
      val indexed = ju0(this.index, value)
      // Label 1 is set before the send, so a suspended send resumes into the yield step.
      frame.k = 1
      if (channel.a(frame, indexed) == suspended) {
        return suspended
      }
    }
    // After sending, the coroutine yields: it is redispatched with unit and returns the suspended
    // marker. When r32.K fails, w63 is added to the context first. Without a j80 wrapper it
    // returns unit at once.
    frame.k = 2
    val context = frame.e()
    z63.x(context)
    val intercepted = tv2.D(frame)
    if (intercepted is j80) {
      dispatched = intercepted
    }
    val outcome: Any?
    if (dispatched == null) {
      outcome = unit
    } else {
      val dispatcher = dispatched.i
      if (r32.K(dispatcher, context)) {
        dispatched.k = unit
        dispatched.h = 1
        dispatcher.R(context, dispatched)
      } else {
        val yieldContext = context.q(w63(w63.g))
        dispatched.k = unit
        dispatched.h = 1
        dispatcher.R(yieldContext, dispatched)
      }
      outcome = suspended
    }
    if ((if (outcome != suspended) unit else outcome) != suspended) {
      return unit
    }
    return suspended
  }
}
