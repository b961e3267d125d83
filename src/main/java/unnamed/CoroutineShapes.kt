@file:Suppress(
  "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST", "ClassName", "FunctionName",
)

package unnamed

import androidx.compose.foundation.MutatePriority
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Own classes for the shapes the coroutine fragments build or subclass and no public type has.

/** A suspend lambda whose create, invokeSuspend and invoke are q, t and h; t gets the raw result. */
abstract class RawSuspendLambda(arity: Int, completion: Continuation<Any?>?) :
  SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
  abstract fun h(scope: Any?, completion: Any?): Any?
  abstract fun q(completion: Continuation<Any?>, value: Any?): Continuation<Any?>
  abstract fun t(result: Any?): Any?
  override fun invoke(p1: Any?, p2: Any?): Any? = h(p1, p2)
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
    q(completion as Continuation<Any?>, value) as Continuation<Unit>
  override fun invokeSuspend(result: Result<Any?>): Any? = t(result.value)
}

/** The frame a Java state machine (SuspendRunner) keeps across a suspension. */
abstract class ContinuationFrame(completion: Continuation<Any?>?) : ContinuationImpl(completion)

/**
 * A hand-written suspend function: start runs it with the caller's continuation, run re-enters it
 * from its SuspendRunner frame. As a flow collector, emit calls it.
 */
interface SuspendOwner : FlowCollector<Any?> {
  fun start(value: Any?, completion: Continuation<Any?>): Any?
  fun run(value: Any?, frame: Continuation<Any?>): Any? = start(value, frame)
  override suspend fun emit(value: Any?) {
    suspendCoroutineUninterceptedOrReturn<Any?> { start(value, it) }
  }
}

/** State an owner saves in its frame (SuspendRunner.savedContinuation); FlowEmitter saves none. */
interface OwnerState

/** Cancels a mutation that another one interrupted. */
class MutationInterruptedException(message: String) : CancellationException(message)

/** A running mutation: its priority and the job that runs it. */
class Mutator(@JvmField val priority: MutatePriority, @JvmField val job: Job) {
  fun canInterrupt(other: Mutator) = priority >= other.priority
  fun cancel() = job.cancel(MutationInterruptedException("Mutation interrupted"))
}

/** A running mutation at the default priority: any newer one interrupts it. */
class DefaultMutator(@JvmField val job: Job)

/** Mutator mutex: a holds the running mutator, b lets one mutation run at a time. */
class bj1 {
  @JvmField val a = AtomicReference<Any?>(null)
  @JvmField val b = Mutex()

  companion object {
    /** Makes [mutator] the current one, cancelling the previous one unless that has the higher priority. */
    @JvmStatic fun a(owner: bj1, mutator: Mutator) {
      while (true) {
        val previous = owner.a.get() as Mutator?
        if (previous != null && !mutator.canInterrupt(previous)) {
          throw CancellationException("Current mutation had a higher priority")
        }
        if (owner.a.compareAndSet(previous, mutator)) {
          previous?.cancel()
          return
        }
      }
    }
  }
}
typealias cj1 = bj1

/** Handles one element of LaunchedTask's channel with the two states. */
typealias ElementHandler = suspend (item: Any?, first: MutableState<Any?>, second: MutableState<Any?>) -> Unit
/** The per-element coroutine of LaunchedTask variant 0. */
fun handleElement(
  item: Any?, handler: ElementHandler, first: MutableState<Any?>, second: MutableState<Any?>,
): suspend CoroutineScope.() -> Unit = { handler(item, first, second) }

/**
 * repeatOnLifecycle's observer: launches [block] (one run at a time) on [up], cancels it on [down],
 * and resumes [continuation] when the lifecycle is destroyed.
 */
class RepeatOnLifecycleObserver(
  private val up: Lifecycle.Event?,
  private val jobRef: Ref.ObjectRef<Any?>,
  private val scope: CoroutineScope,
  private val down: Lifecycle.Event?,
  private val continuation: CancellableContinuation<Any?>,
  private val mutex: Mutex,
  private val block: suspend CoroutineScope.() -> Unit,
) : LifecycleEventObserver {
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event == up) {
      jobRef.element = scope.launch { mutex.withLock { coroutineScope(block) } }
      return
    }
    if (event == down) {
      (jobRef.element as Job?)?.cancel()
      jobRef.element = null
    }
    if (event == Lifecycle.Event.ON_DESTROY) continuation.resumeWith(Result.success(Unit))
  }
}
