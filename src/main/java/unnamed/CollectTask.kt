/*
 * Turns a two-argument block into a restartable suspend lambda that hands the block a
 * ProduceStateScopeImpl built over [state]. h casts its arguments and asks q for a fresh task
 * bound to the caller's continuation, with the scope stored in it. h then runs that copy's t with
 * Unit. t builds the collector from state and the stored scope's coroutineContext, sets label to 1
 * and calls block with the task itself as continuation, so a later resume enters the label-1
 * branch. The three variant branches run the same steps; variant only sets the number the copy
 * carries.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda that runs [block] with a collector built from [state] and the scope's context.
 */
class CollectTask(
    @JvmField val block: Function2<Any?, Any?, Any?>,
    @JvmField val state: MutableState<Any?>,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int,
) : RawSuspendLambda(2, completion) {
  /**
   * Stays 0 until block has been called and is 1 afterwards; any other value makes t call c.p and
   * return null.
   */
  @JvmField var label = 0
  /**
   * Only q sets this, on the copy it returns; t casts it to CoroutineScope, so a task whose t runs
   * without q fails that cast.
   */
  @JvmField var scope: Any? = null

  override fun h(scope: Any?, completion: Any?): Any? {
    val variant = this.variant
    val unit = Unit
    val coroutineScope = scope as CoroutineScope
    val continuation = completion as Continuation<Any?>
    return when (variant) {
      0 -> (q(continuation, coroutineScope) as CollectTask).t(unit)
      1 -> (q(continuation, coroutineScope) as CollectTask).t(unit)
      else -> (q(continuation, coroutineScope) as CollectTask).t(unit)
    }
  }

  override fun q(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
    when (variant) {
      0 -> {
        val state = this.state
        val task = CollectTask(block, state, completion, 0)
        task.scope = value
        return task
      }
      1 -> {
        val state = this.state
        val task = CollectTask(block, state, completion, 1)
        task.scope = value
        return task
      }
      else -> {
        val state = this.state
        val task = CollectTask(block, state, completion, 2)
        task.scope = value
        return task
      }
    }
  }

  override fun t(result: Any?): Any? {
    val variant = this.variant
    var outcome: Any? = Unit
    val state = this.state
    val block = this.block
    val suspended = COROUTINE_SUSPENDED
    when (variant) {
      0 -> {
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            v71.H(result)
          } else {
            c.p("call to 'resume' before 'invoke' with coroutine")
            outcome = null
          }
        } else {
          v71.H(result)
          val scope = this.scope as CoroutineScope
          val collector = ProduceStateScopeImpl(state, scope.coroutineContext)
          // Set before the call so that a block which suspends and later resumes this task reaches
          // the label-1 branch instead of running block a second time.
          this.label = 1
          // COROUTINE_SUSPENDED from the block is passed up to the caller; any other return counts
          // as finished, and Unit is returned.
          if (block.invoke(collector, this) == suspended) {
            outcome = suspended
          }
        }
        return outcome
      }
      1 -> {
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            v71.H(result)
          } else {
            c.p("call to 'resume' before 'invoke' with coroutine")
            outcome = null
          }
        } else {
          v71.H(result)
          val scope = this.scope as CoroutineScope
          val collector = ProduceStateScopeImpl(state, scope.coroutineContext)
          this.label = 1
          if (block.invoke(collector, this) == suspended) {
            outcome = suspended
          }
        }
        return outcome
      }
      else -> {
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            v71.H(result)
          } else {
            c.p("call to 'resume' before 'invoke' with coroutine")
            outcome = null
          }
        } else {
          v71.H(result)
          val scope = this.scope as CoroutineScope
          val collector = ProduceStateScopeImpl(state, scope.coroutineContext)
          this.label = 1
          if (block.invoke(collector, this) == suspended) {
            outcome = suspended
          }
        }
        return outcome
      }
    }
  }
}
