package unnamed

/**
 * Takes the selected text of [target], optionally collapses the selection to its end,
 * and passes the text to the target's handler.
 */
class RefreshTask(
  @JvmField val target: wq2,
  @JvmField val collapse: Boolean,
  completion: uz?,
) : wm2(2, completion), em0 {
  @JvmField var label = 0

  override fun h(scope: Any?, completion: Any?): Any? {
    val coroutineScope = scope as f10
    return (q(completion as uz, coroutineScope) as RefreshTask).t(px2.a)
  }

  override fun q(completion: uz, value: Any?): uz =
    RefreshTask(
      target,
      collapse,
      completion,
    )

  override fun t(result: Any?): Any? {
    val label = this.label
    var selected: jf? = null
    val unit: Any = px2.a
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
    // Text is taken only when as2.c does not hold for the selection and f is not an ev1.
    if (!as2.c(target.n().b) && target.f !is ev1) {
      selected = f71.l(target.n())
      // Collapsing sets the selection to an empty range at its end, then calls q with mp0.None.
      if (collapse) {
        val end = as2.e(target.n().b)
        val value = wq2.e(target.n().a, bz2.a(end, end))
        target.c_2.l(value)
        target.q(mp0.None)
      }
    }
    if (selected != null) {
      val handler: xr? = target.h
      if (handler != null) {
        val entry = oy0.n0(selected)
        // Label 1 is stored first. The handler is reached only when text was taken and h is set.
        this.label = 1
        (handler as s7).a(entry)
        val suspended = g10.COROUTINE_SUSPENDED
        if (unit == suspended) {
          return suspended
        }
      }
    }
    return unit
  }
}
