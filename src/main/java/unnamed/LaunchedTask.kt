/*
 * Hosts five coroutine bodies in one suspend lambda and picks one by variant. h asks q for a copy
 * bound to the caller's continuation and runs that copy's t with Unit. The fields source, extra,
 * held and pending serve as save slots across suspensions, and label records the point to resume
 * from. Variant 0 launches a child coroutine for each channel element. Variants 1 and 2 register a
 * mutator tied to the caller's Job, call g on the owner's b, run action, and then clear the
 * mutator and call lock.b(null). Variant 3 waits on a lifecycle observer, and variant 4 restores
 * or starts tracking in TrackingService.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.MutatePriority
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.ralvira.service.TrackingService
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * Suspend lambda that hosts several coroutine bodies, selected by [variant].
 */
class LaunchedTask(
    @JvmField var source: Any?,
    @JvmField var extra: Any?,
    @JvmField val receiver: Any?,
    @JvmField val action: Any?,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int,
) : RawSuspendLambda(2, completion) {
  /**
   * Save slot: the scope in variants 0 and 4, the block and then the owner in variants 1 and 2,
   * and the observer reference in variant 3.
   */
  @JvmField var held: Any? = null
  /**
   * 0 means a fresh start and higher values mark a resume point. Any value that a variant does not
   * expect makes t call c.p and return null.
   */
  @JvmField var label = 0
  /**
   * Save slot: the channel iterator in variant 0, the lock in variants 1 and 2, the job reference
   * in variant 3 and the uuid in variant 4.
   */
  @JvmField var pending: Any? = null

  /**
   * Leaves source and extra null; q uses it for variants 1, 2 and 4 and fills extra or held right
   * after construction.
   */
  constructor(
    receiver: Any?,
    action: Any?,
    completion: Continuation<Any?>?,
    variant: Int,
  ) : this(null, null, receiver, action, completion, variant)

  /**
   * Every branch does the same thing: q makes a new task bound to completion, and t(Unit) runs it
   * from label 0.
   */
  override fun h(scope: Any?, completion: Any?): Any? {
    val variant = this.variant
    val unit = Unit
    val coroutineScope = scope as CoroutineScope
    val continuation = completion as Continuation<Any?>
    return when (variant) {
      0 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      1 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      2 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      3 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      else -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
    }
  }

  /**
   * Variants 0 and 4 store the incoming scope in held, while variants 1 and 2 store it in extra.
   * Variant 3 drops it, because its scope comes from receiver.
   */
  override fun q(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
    val variant = this.variant
    val action = this.action
    val receiver = this.receiver
    when (variant) {
      0 -> {
        val task = LaunchedTask(
          source as ReceiveChannel<Any?>, extra as ElementHandler, receiver as MutableState<Any?>, action as MutableState<Any?>,
          completion, 0,
        )
        task.held = value
        return task
      }
      1 -> {
        val task = LaunchedTask(receiver as bj1, action as Function1<Any?, Any?>, completion, 1)
        task.extra = value
        return task
      }
      2 -> {
        val task = LaunchedTask(receiver as cj1, action as Function1<Any?, Any?>, completion, 2)
        task.extra = value
        return task
      }
      3 -> return LaunchedTask(
        source as Lifecycle, extra as Lifecycle.State, receiver as CoroutineScope,
        action as suspend CoroutineScope.() -> Unit, completion, 3,
      )
      else -> {
        val task = LaunchedTask(receiver as TrackingService, action as Intent?, completion, 4)
        task.held = value
        return task
      }
    }
  }

  override fun t(result: Any?): Any? {
    val variant = this.variant
    val unit: Any = Unit
    val suspended: Any = COROUTINE_SUSPENDED
    val receiver = this.receiver
    val action = this.action
    when (variant) {
      0 -> {
        val channel = this.source as ReceiveChannel<Any?>
        val label = this.label
        val iterator: ChannelIterator<Any?>
        val scope: CoroutineScope?
        var hasNext: Any?
        if (label != 0) {
          if (label != 1) {
            c.p("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          // Resumed from a hasNext call that suspended: result is that call's Boolean, and the
          // iterator and scope come back from the save slots.
          iterator = this.pending as ChannelIterator<Any?>
          scope = this.held as CoroutineScope?
          v71.H(result)
          hasNext = result
        } else {
          v71.H(result)
          scope = this.held as CoroutineScope?
          iterator = channel.iterator()
          // Iterator and scope are saved with label 1 before hasNext is called, because that call
          // may suspend and resume this object later.
          this.held = scope
          this.pending = iterator
          this.label = 1
          hasNext = iterator::hasNext.startCoroutineUninterceptedOrReturn(this)
          if (hasNext == suspended) {
            return suspended
          }
        }
        // Each pass handles one element. The loop runs on while hasNext answers without
        // suspending; a suspended hasNext returns COROUTINE_SUSPENDED, and the later resume enters
        // the label-1 branch.
        do {
          if (!(hasNext as Boolean)) {
            return unit
          }
          val element = iterator.next()
          // When channel.tryReceive() gives a non-null value, that value is passed on in place of the
          // element.
          val closed = channel.tryReceive().getOrNull()
          // Example: if next() gives A and tryReceive() takes B, then B is launched and A is not,
          // and both are removed from the channel.
          val item = if (closed == null) element else closed
          val handler = this.extra as ElementHandler
          val first = receiver as MutableState<Any?>
          val second = action as MutableState<Any?>
          // Each item runs in its own child coroutine of scope, so the loop does not wait for an
          // item to be handled. If held was never set, the !! throws.
          scope!!.launch(block = handleElement(item, handler, first, second))
          // Saved again before the next hasNext because that call may suspend.
          this.held = scope
          this.pending = iterator
          this.label = 1
          hasNext = iterator::hasNext.startCoroutineUninterceptedOrReturn(this)
        } while (hasNext != suspended)
        // Reached only when hasNext suspended.
        return suspended
      }
      1 -> {
        var owner = receiver as bj1
        val label = this.label
        val lock: dj1
        val mutator: Mutator
        var outcome: Any? = null
        var failure: Throwable? = null
        // Resumed after block suspended. result is block's outcome, and anything thrown while
        // result is checked is kept as failure so that cleanup still runs.
        if (label == 2) {
          owner = this.held as bj1
          lock = this.pending as dj1
          mutator = this.extra as Mutator
          try {
            v71.H(result)
            outcome = result
          } catch (e: Throwable) {
            failure = e
          }
        } else {
          val block: Function1<Any?, Any?>
          if (label != 0) {
            if (label != 1) {
              c.p("call to 'resume' before 'invoke' with coroutine")
              return null
            }
            // Resumed after g suspended; owner, block, lock and mutator come from the slots
            // written just before that call.
            owner = this.source as bj1
            block = this.held as Function1<Any?, Any?>
            lock = this.pending as dj1
            mutator = this.extra as Mutator
            v71.H(result)
          } else {
            v71.H(result)
            // The mutator is tied to the job found in the caller's context.
            val job = (this.extra as CoroutineScope).coroutineContext[Job] as Job
            // The mutator gets Default priority and is passed with owner to bj1.a before owner.b
            // is touched.
            mutator = Mutator(MutatePriority.Default, job)
            bj1.a(owner, mutator)
            val mutex = owner.b
            block = action as Function1<Any?, Any?>
            this.extra = mutator
            this.pending = mutex
            this.held = block
            this.source = owner
            this.label = 1
            // g receives this task as its continuation. If it suspends, the resume comes back
            // through the label-1 branch.
            if (mutex.g(this) == suspended) {
              return suspended
            }
            lock = mutex
          }
          try {
            // The slots are rewritten with label 2 before block runs: owner moves to held and
            // source is cleared, so a resume after block can rebuild everything it needs.
            this.extra = mutator
            this.pending = lock
            this.held = owner
            this.source = null
            this.label = 2
            outcome = block.invoke(this)
          } catch (e: Throwable) {
            failure = e
          }
          // A block that suspends leaves cleanup to the resume at label 2; cleanup runs here only
          // when block returned or threw.
          if (failure == null && outcome == suspended) {
            return suspended
          }
        }
        // The inner catch receives the rethrown failure, calls lock.b(null) and throws it again,
        // so the lock is handed back before the error escapes.
        if (failure != null) {
          try {
            // Clear the current mutator only while it is still this one.
            val current = owner.a
            // The loop retries the compare-and-set only while the reference still holds this
            // mutator. If another mutator has replaced it, the loop stops and leaves that one in
            // place.
            while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
            }
            throw failure
          } catch (e: Throwable) {
            lock.b(null)
            throw e
          }
        }
        // Success path: the mutator is cleared, lock.b(null) is called exactly once, and block's
        // outcome is returned.
        try {
          val current = owner.a
          while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
          }
        } catch (e: Throwable) {
          lock.b(null)
          throw e
        }
        lock.b(null)
        return outcome
      }
      2 -> {
        var owner = receiver as cj1
        val label = this.label
        val lock: dj1
        val mutator: DefaultMutator
        var outcome: Any? = null
        var failure: Throwable? = null
        if (label == 2) {
          owner = this.held as cj1
          lock = this.pending as dj1
          mutator = this.extra as DefaultMutator
          try {
            v71.H(result)
            outcome = result
          } catch (e: Throwable) {
            failure = e
          }
        } else {
          val block: Function1<Any?, Any?>
          if (label == 0) {
            v71.H(result)
            // The job comes from the scope that q stored in extra. The new DefaultMutator is bound
            // to that job.
            val job = (this.extra as CoroutineScope).coroutineContext[Job] as Job
            val created = DefaultMutator(job)
            val current = owner.a
            // Installs the new mutator by compare-and-set. The inner loop retries while the
            // reference still shows the value read, and the outer loop reads it again otherwise.
            claim@ while (true) {
              val previous = current.get() as DefaultMutator?
              if (previous != null) {
                val priority = MutatePriority.Default
                if (priority.compareTo(priority) < 0) {
                  throw CancellationException("Current mutation had a higher priority")
                }
              }
              do {
                if (current.compareAndSet(previous, created)) {
                  if (previous != null) {
                    // Example: if mutation A is running when B starts, B takes A's place and A's
                    // job is cancelled with MutationInterruptedException.
                    previous.job.cancel(MutationInterruptedException("Mutation interrupted"))
                  }
                  break@claim
                }
              } while (current.get() === previous)
            }
            val mutex = owner.b
            block = action as Function1<Any?, Any?>
            this.extra = created
            this.pending = mutex
            this.held = block
            this.source = owner
            this.label = 1
            // Same suspension point as in variant 1; the resume enters the label-1 branch with the
            // slots set just above.
            if (mutex.g(this) == suspended) {
              return suspended
            }
            lock = mutex
            mutator = created
          } else {
            if (label != 1) {
              c.p("call to 'resume' before 'invoke' with coroutine")
              return null
            }
            // Resumed after g suspended; the mutator comes back from extra.
            owner = this.source as cj1
            block = this.held as Function1<Any?, Any?>
            lock = this.pending as dj1
            val saved = this.extra as DefaultMutator
            v71.H(result)
            mutator = saved
          }
          // Same steps as in variant 1: the slots are saved at label 2, then block is invoked with
          // this task as continuation.
          try {
            this.extra = mutator
            this.pending = lock
            this.held = owner
            this.source = null
            this.label = 2
            outcome = block.invoke(this)
          } catch (e: Throwable) {
            failure = e
          }
          if (failure == null && outcome == suspended) {
            return suspended
          }
        }
        // The failure path clears the mutator only while it is still this one, then hands back the
        // lock and rethrows.
        if (failure != null) {
          try {
            // Clear the current mutator only while it is still this one.
            val current = owner.a
            while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
            }
            throw failure
          } catch (e: Throwable) {
            lock.b(null)
            throw e
          }
        }
        // On success the mutator is cleared and lock.b(null) is called once before the outcome is
        // returned.
        try {
          val current = owner.a
          while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
          }
        } catch (e: Throwable) {
          lock.b(null)
          throw e
        }
        lock.b(null)
        return outcome
      }
      3 -> {
        val lifecycle = this.source as Lifecycle
        val label = this.label
        val observerRef: Ref.ObjectRef<Any?>
        val jobRef: Ref.ObjectRef<Any?>
        var failure: Throwable? = null
        if (label == 0) {
          v71.H(result)
          // A destroyed lifecycle ends the body at once, without adding an observer.
          if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return unit
          }
          // The observer gets these references, so the cleanup below can reach whatever job it
          // launched and the observer itself.
          jobRef = Ref.ObjectRef<Any?>()
          observerRef = Ref.ObjectRef<Any?>()
          var outcome: Any? = null
          try {
            val state = this.extra as Lifecycle.State
            val scope = receiver as CoroutineScope
            val block = action as suspend CoroutineScope.() -> Unit
            // Saved at label 1 before the suspension, because the resume needs both references for
            // cleanup.
            this.pending = jobRef
            this.held = observerRef
            this.label = 1
            // The task waits on this cancellable continuation, and only the observer can resume
            // it.
            val continuation = CancellableContinuationImpl(intercepted(), MODE_CANCELLABLE)
            continuation.initCancellability()
            val ordinal = state.ordinal
            // Lifecycle.State ordinals map as follows: CREATED (2) to ON_CREATE, STARTED (3) to
            // ON_START and RESUMED (4) to ON_RESUME. Any other state gives null.
            val upEvent = if (ordinal != 2)
              (if (ordinal != 3) (if (ordinal != 4) null else Lifecycle.Event.ON_RESUME) else Lifecycle.Event.ON_START)
            else Lifecycle.Event.ON_CREATE
            val downOrdinal = state.ordinal
            // The matching down events: CREATED to ON_DESTROY, STARTED to ON_STOP and RESUMED to
            // ON_PAUSE. For example, STARTED pairs ON_START with ON_STOP.
            val downEvent = if (downOrdinal != 2)
              (if (downOrdinal != 3) (if (downOrdinal != 4) null else Lifecycle.Event.ON_PAUSE) else Lifecycle.Event.ON_STOP)
            else Lifecycle.Event.ON_DESTROY
            val mutex = fj1()
            val observer = RepeatOnLifecycleObserver(upEvent, jobRef, scope, downEvent, continuation, mutex, block)
            observerRef.element = observer
            lifecycle.addObserver(observer)
            // getResult normally returns COROUTINE_SUSPENDED, which makes the body suspend until
            // the observer resumes the continuation.
            outcome = continuation.getResult()
          } catch (e: Throwable) {
            failure = e
          }
          if (failure == null && outcome == suspended) {
            return suspended
          }
        } else {
          if (label != 1) {
            c.p("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          // Resumed from that wait: the references come back from the slots, and any failure in
          // result is kept so that cleanup still runs.
          observerRef = this.held as Ref.ObjectRef<Any?>
          jobRef = this.pending as Ref.ObjectRef<Any?>
          try {
            v71.H(result)
          } catch (e: Throwable) {
            failure = e
          }
        }
        // Cleanup runs on both normal and failed completion: the job is cancelled, the observer is
        // removed, and only then is a failure rethrown.
        val job = jobRef.element as Job?
        if (job != null) {
          job.cancel(null)
        }
        val observer = observerRef.element as LifecycleEventObserver?
        if (observer != null) {
          lifecycle.removeObserver(observer)
        }
        if (failure != null) {
          throw failure
        }
        return unit
      }
      else -> {
        // intent may be null, and then every extra read below is null.
        val intent = action as Intent?
        val service = receiver as TrackingService
        val scope = this.held as CoroutineScope?
        val label = this.label
        val running = TrackingStatus.RUNNING
        val walking = ActivityType.WALKING
        val cycling = ActivityType.CYCLING
        val fallback: Any?
        if (label == 3) {
          v71.H(result)
          fallback = result
        } else {
          var failure: IllegalStateException? = null
          val uuid: String
          val startedAt: String
          val type: ActivityType
          var newId: Any? = null
          // Resumed from startActivity. The uuid, start time and type are restored, and an
          // IllegalStateException from result is kept as failure.
          if (label == 2) {
            type = this.extra as ActivityType
            startedAt = this.source as String
            uuid = this.pending as String
            try {
              v71.H(result)
              newId = result
            } catch (e: IllegalStateException) {
              failure = e
            }
          } else {
            val found: Any?
            if (label != 0) {
              if (label != 1) {
                c.p("call to 'resume' before 'invoke' with coroutine")
                return null
              }
              // Resumed from the first getActive query.
              v71.H(result)
              found = result
            } else {
              v71.H(result)
              val repository = service.repository()
              this.held = scope
              this.label = 1
              // The scope is saved at label 1 before the query because the query may suspend.
              found = suspend { repository.localDao.getActive() }.startCoroutineUninterceptedOrReturn(this)
              if (found == suspended) {
                return suspended
              }
            }
            val active = found as LocalActivity?
            if (active != null) {
              val activeType = if (active.type.equals("cycling", true)) cycling else walking
              var parsed: Any?
              try {
                val name = active.status.uppercase(Locale.ROOT)
                // A status that does not name a TrackingStatus constant once upper-cased falls
                // back to RUNNING. For example, "paused" becomes PAUSED, while a name matching no
                // constant becomes RUNNING.
                parsed = TrackingStatus.valueOf(name)
              } catch (e: Throwable) {
                parsed = createFailure(e)
              }
              val status = (if (parsed is Result.Failure) running else parsed) as TrackingStatus
              // Only RUNNING or PAUSED records are tracked here; any other status stops the
              // service.
              if (status != running && status != TrackingStatus.PAUSED) {
                service.stopForeground(1)
                service.stopSelf()
                return unit
              }
              TrackingService.trackActivity(
                service,
                active.id,
                active.clientActivityId,
                activeType,
                active.pointsCount,
                status,
                active.startedAt,
              )
              return unit
            }
            val uuidExtra = intent?.getStringExtra("client_activity_uuid")
            val typeExtra = intent?.getStringExtra("activity_type")
            val startedAtExtra = intent?.getStringExtra("started_at")
            // With no active record, a start needs all three extras. A missing one, or one for
            // that is blank, stops the service.
            if (uuidExtra == null || uuidExtra.isBlank() || typeExtra == null || typeExtra.isBlank() ||
              startedAtExtra == null || startedAtExtra.isBlank()
            ) {
              Log.w("TrackingService", "No active activity and no start extras; stopping")
              service.stopForeground(1)
              service.stopSelf()
              return unit
            }
            uuid = uuidExtra
            startedAt = startedAtExtra
            // The same rule as for stored records: any type other than "cycling", ignoring case,
            // becomes walking.
            type = if (typeExtra.equals("cycling", ignoreCase = true)) cycling else walking
            try {
              val repository = service.repository()
              // All inputs to trackActivity are saved at label 2 because startActivity may
              // suspend.
              this.held = scope
              this.pending = uuid
              this.source = startedAt
              this.extra = type
              this.label = 2
              newId = suspend { repository.startActivity(type, uuid, startedAt) }.startCoroutineUninterceptedOrReturn(this)
              if (newId == suspended) {
                return suspended
              }
            } catch (e: IllegalStateException) {
              failure = e
            }
          }
          if (failure == null) {
            try {
              // A new activity starts with 0 points and RUNNING status, and the returned id is
              // converted to Long.
              TrackingService.trackActivity(service, (newId as Number).toLong(), uuid, type, 0, running, startedAt)
              return unit
            } catch (e: IllegalStateException) {
              failure = e
            }
          }
          // After a failed start, the slots are cleared and the active record is queried again at
          // label 3.
          Log.w("TrackingService", "Refusing duplicate active activity", failure)
          val repository = service.repository()
          this.held = scope
          this.pending = null
          this.source = null
          this.extra = null
          this.label = 3
          fallback = suspend { repository.localDao.getActive() }.startCoroutineUninterceptedOrReturn(this)
          if (fallback == suspended) {
            return suspended
          }
        }
        // On this path the record is tracked with whatever status it parses to; unlike the first
        // lookup, no status stops the service.
        val active = fallback as LocalActivity?
        if (active != null) {
          val activeType = if (active.type.equals("cycling", true)) cycling else walking
          var parsed: Any?
          try {
            val name = active.status.uppercase(Locale.ROOT)
            parsed = TrackingStatus.valueOf(name)
          } catch (e: Throwable) {
            parsed = createFailure(e)
          }
          val status = (if (parsed is Result.Failure) running else parsed) as TrackingStatus
          TrackingService.trackActivity(
            service,
            active.id,
            active.clientActivityId,
            activeType,
            active.pointsCount,
            status,
            active.startedAt,
          )
          return unit
        }
        // No active record remains, so the service stops.
        service.stopForeground(1)
        service.stopSelf()
        return unit
      }
    }
  }
}
