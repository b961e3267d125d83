package unnamed

import android.content.Intent
import android.util.Log
import com.ralvira.service.TrackingService
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Suspend lambda that hosts several coroutine bodies, selected by [variant].
 */
class LaunchedTask(
    @JvmField var source: Any?,
    @JvmField var extra: Any?,
    @JvmField val receiver: Any?,
    @JvmField val action: Any?,
    completion: uz?,
    @JvmField val variant: Int,
) : wm2(2, completion), em0 {
  /**
   * These fields carry locals across suspension points. label names the step to resume at, and
   * each variant reuses held, pending, source and extra for its own values.
   */
  @JvmField var held: Any? = null
  @JvmField var label = 0
  @JvmField var pending: Any? = null

  /**
   * Variants 1, 2 and 4 are built here, so source and extra start null until the body stores into
   * them.
   */
  constructor(
    receiver: Any?,
    action: Any?,
    completion: uz?,
    variant: Int,
  ) : this(null, null, receiver, action, completion, variant)

  /**
   * Every variant runs the same way: a fresh copy bound to the scope starts at label 0.
   */
  override fun h(scope: Any?, completion: Any?): Any? {
    val variant = this.variant
    val unit = px2.a
    val coroutineScope = scope as f10
    val continuation = completion as uz
    return when (variant) {
      0 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      1 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      2 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      3 -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
      else -> (q(continuation, coroutineScope) as LaunchedTask).t(unit)
    }
  }

  /**
   * The scope argument goes into held for variants 0 and 4 and into extra for 1 and 2. Variant 3
   * ignores it and uses receiver as its scope.
   */
  override fun q(completion: uz, value: Any?): uz {
    val variant = this.variant
    val action = this.action
    val receiver = this.receiver
    when (variant) {
      0 -> {
        val task = LaunchedTask(source as dq, extra as qd, receiver as qi1, action as qi1, completion, 0)
        task.held = value
        return task
      }
      1 -> {
        val task = LaunchedTask(receiver as bj1, action as am0, completion, 1)
        task.extra = value
        return task
      }
      2 -> {
        val task = LaunchedTask(receiver as cj1, action as am0, completion, 2)
        task.extra = value
        return task
      }
      3 -> return LaunchedTask(source as l81, extra as d81, receiver as f10, action as i, completion, 3)
      else -> {
        val task = LaunchedTask(receiver as TrackingService, action as Intent?, completion, 4)
        task.held = value
        return task
      }
    }
  }

  override fun t(result: Any?): Any? {
    val variant = this.variant
    val unit: Any = px2.a
    val suspended: Any = g10.COROUTINE_SUSPENDED
    val receiver = this.receiver
    val action = this.action
    when (variant) {
      0 -> {
        val channel = this.source as dq
        val label = this.label
        val iterator: wm
        val scope: f10?
        var hasNext: Any?
        if (label != 0) {
          if (label != 1) {
            c.p("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          iterator = this.pending as wm
          scope = this.held as f10?
          v71.H(result)
          hasNext = result
        } else {
          v71.H(result)
          scope = this.held as f10?
          iterator = channel.iterator()
          // Iterator and scope are saved with label 1 before iterator.b(this), because that call
          // may suspend and resume this object later.
          this.held = scope
          this.pending = iterator
          this.label = 1
          hasNext = iterator.b(this)
          if (hasNext == suspended) {
            return suspended
          }
        }
        do {
          if (!(hasNext as Boolean)) {
            return unit
          }
          val element = iterator.c()
          // When pq.a(channel.k()) gives a non-null value, that value is passed on in place of the
          // element.
          val closed = pq.a(channel.k())
          val item = if (closed == null) element else closed
          val handler = this.extra as qd
          val first = receiver as qi1
          val second = action as qi1
          // Each item runs in its own launch on the saved scope. The loop does not wait for it
          // before asking for the next element.
          t22.x(scope, null, null, ta(item, handler, first, second, null, 1), 3)
          this.held = scope
          this.pending = iterator
          this.label = 1
          hasNext = iterator.b(this)
        } while (hasNext != suspended)
        return suspended
      }
      1 -> {
        var owner = receiver as bj1
        val label = this.label
        val lock: dj1
        val mutator: yi1
        var outcome: Any? = null
        var failure: Throwable? = null
        if (label == 2) {
          owner = this.held as bj1
          lock = this.pending as dj1
          mutator = this.extra as yi1
          try {
            v71.H(result)
            outcome = result
          } catch (e: Throwable) {
            failure = e
          }
        } else {
          val block: am0
          if (label != 0) {
            if (label != 1) {
              c.p("call to 'resume' before 'invoke' with coroutine")
              return null
            }
            owner = this.source as bj1
            block = this.held as am0
            lock = this.pending as dj1
            mutator = this.extra as yi1
            v71.H(result)
          } else {
            v71.H(result)
            // The mutator is tied to the job found in the caller's context under no0.C.
            val job = (this.extra as f10).m().u(no0.C) as kz0
            mutator = yi1(vi1.Default, job)
            bj1.a(owner, mutator)
            val mutex = owner.b
            block = action as am0
            this.extra = mutator
            this.pending = mutex
            this.held = block
            this.source = owner
            // Label 1 is stored before mutex.g, so a resume after waiting for the lock goes
            // straight to running the block.
            this.label = 1
            if (mutex.g(this) == suspended) {
              return suspended
            }
            lock = mutex
          }
          try {
            // State is rewritten for label 2 before the block runs, and owner moves from source to
            // held.
            this.extra = mutator
            this.pending = lock
            this.held = owner
            this.source = null
            this.label = 2
            outcome = block.l(this)
          } catch (e: Throwable) {
            failure = e
          }
          if (failure == null && outcome == suspended) {
            return suspended
          }
        }
        // On failure the mutator slot is cleared, then the lock is released and the error
        // rethrown. The success path below also releases it, so every exit after label 2 unlocks.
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
        val mutator: zi1
        var outcome: Any? = null
        var failure: Throwable? = null
        if (label == 2) {
          owner = this.held as cj1
          lock = this.pending as dj1
          mutator = this.extra as zi1
          try {
            v71.H(result)
            outcome = result
          } catch (e: Throwable) {
            failure = e
          }
        } else {
          val block: am0
          if (label == 0) {
            v71.H(result)
            val job = (this.extra as f10).m().u(no0.C) as kz0
            val created = zi1(job)
            val current = owner.a
            // This claims the slot. The swap is retried while the slot still holds the value read;
            // if another mutator took it meanwhile, the loop re-reads and starts over.
            claim@ while (true) {
              val previous = current.get() as zi1?
              if (previous != null) {
                val priority = wi1.Default
                if (priority.compareTo(priority) < 0) {
                  throw CancellationException("Current mutation had a higher priority")
                }
              }
              do {
                if (current.compareAndSet(previous, created)) {
                  // The previous mutator is interrupted only after the swap succeeds, so a lost
                  // race never interrupts it.
                  if (previous != null) {
                    previous.a.g(xi1("Mutation interrupted"))
                  }
                  break@claim
                }
              } while (current.get() === previous)
            }
            val mutex = owner.b
            block = action as am0
            this.extra = created
            this.pending = mutex
            this.held = block
            this.source = owner
            this.label = 1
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
            owner = this.source as cj1
            block = this.held as am0
            lock = this.pending as dj1
            val saved = this.extra as zi1
            v71.H(result)
            mutator = saved
          }
          try {
            this.extra = mutator
            this.pending = lock
            this.held = owner
            this.source = null
            this.label = 2
            outcome = block.l(this)
          } catch (e: Throwable) {
            failure = e
          }
          if (failure == null && outcome == suspended) {
            return suspended
          }
        }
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
        val lifecycle = this.source as l81
        val label = this.label
        val observerRef: e52
        val jobRef: e52
        var failure: Throwable? = null
        if (label == 0) {
          v71.H(result)
          // An already destroyed lifecycle finishes at once without adding an observer.
          if (lifecycle.h == d81.DESTROYED) {
            return unit
          }
          jobRef = e52()
          observerRef = e52()
          var outcome: Any? = null
          try {
            val state = this.extra as d81
            val scope = receiver as f10
            val block = action as i
            // Both refs are saved before suspending, so the cleanup after resumption can reach the
            // job and the observer.
            this.pending = jobRef
            this.held = observerRef
            this.label = 1
            val continuation = fp(1, tv2.D(this))
            continuation.x()
            // Ordinal 2 maps to ON_CREATE up and ON_DESTROY down, 3 to ON_START and ON_STOP, and 4
            // to ON_RESUME and ON_PAUSE. Any other ordinal gives null for both.
            val ordinal = state.ordinal
            val upEvent = if (ordinal != 2)
              (if (ordinal != 3) (if (ordinal != 4) null else c81.ON_RESUME) else c81.ON_START)
            else c81.ON_CREATE
            val downOrdinal = state.ordinal
            val downEvent = if (downOrdinal != 2)
              (if (downOrdinal != 3) (if (downOrdinal != 4) null else c81.ON_PAUSE) else c81.ON_STOP)
            else c81.ON_DESTROY
            val mutex = fj1()
            val observer = g62(upEvent, jobRef, scope, downEvent, continuation, mutex, block)
            // The observer is kept in observerRef so it can be removed once the continuation
            // resumes.
            observerRef.f = observer
            lifecycle.a(observer)
            outcome = continuation.v()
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
          observerRef = this.held as e52
          jobRef = this.pending as e52
          try {
            v71.H(result)
          } catch (e: Throwable) {
            failure = e
          }
        }
        // Cleanup runs whether the wait ended normally or with an error, and before any error is
        // rethrown.
        val job = jobRef.f as kz0?
        if (job != null) {
          job.g(null)
        }
        val observer = observerRef.f as g81?
        if (observer != null) {
          lifecycle.f(observer)
        }
        if (failure != null) {
          throw failure
        }
        return unit
      }
      else -> {
        val intent = action as Intent?
        val service = receiver as TrackingService
        val scope = this.held as f10?
        val label = this.label
        // Label 1 resumes after the first findActive, 2 after startActivity, and 3 after the
        // fallback findActive.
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
              v71.H(result)
              found = result
            } else {
              v71.H(result)
              val repository = service.repository()
              this.held = scope
              this.label = 1
              found = suspend { repository.localDao.getActive() }.startCoroutineUninterceptedOrReturn(this)
              if (found == suspended) {
                return suspended
              }
            }
            val active = found as LocalActivity?
            if (active != null) {
              // Only "cycling", in any case, gives CYCLING; every other stored type is treated as
              // WALKING.
              val activeType = if (il2.A(active.type, "cycling", true)) cycling else walking
              var parsed: Any?
              try {
                // Status text is upper-cased with Locale.ROOT before matching, so "paused" gives
                // PAUSED. Text naming no constant falls back to RUNNING.
                val name = active.status.uppercase(Locale.ROOT)
                parsed = TrackingStatus.valueOf(name)
              } catch (e: Throwable) {
                parsed = g72(e)
              }
              val status = (if (parsed is g72) running else parsed) as TrackingStatus
              // Only a RUNNING or PAUSED record is resumed; any other status stops the service.
              // The flag 1 is STOP_FOREGROUND_REMOVE.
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
            // which bl2.Q holds, stops the service.
            if (uuidExtra == null || bl2.Q(uuidExtra) || typeExtra == null || bl2.Q(typeExtra) ||
              startedAtExtra == null || bl2.Q(startedAtExtra)
            ) {
              Log.w("TrackingService", "No active activity and no start extras; stopping")
              service.stopForeground(1)
              service.stopSelf()
              return unit
            }
            uuid = uuidExtra
            startedAt = startedAtExtra
            type = if (typeExtra.equals("cycling", ignoreCase = true)) cycling else walking
            try {
              val repository = service.repository()
              this.held = scope
              // The start values are saved with label 2, so the resume after startActivity can
              // still pass them to trackActivity.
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
              // A newly started activity begins with 0 accumulated and RUNNING status.
              TrackingService.trackActivity(service, (newId as Number).toLong(), uuid, type, 0, running, startedAt)
              return unit
            } catch (e: IllegalStateException) {
              failure = e
            }
          }
          Log.w("TrackingService", "Refusing duplicate active activity", failure)
          val repository = service.repository()
          this.held = scope
          // The fallback needs only the scope, so the saved start values are dropped.
          this.pending = null
          this.source = null
          this.extra = null
          this.label = 3
          fallback = suspend { repository.localDao.getActive() }.startCoroutineUninterceptedOrReturn(this)
          if (fallback == suspended) {
            return suspended
          }
        }
        val active = fallback as LocalActivity?
        if (active != null) {
          val activeType = if (il2.A(active.type, "cycling", true)) cycling else walking
          var parsed: Any?
          try {
            val name = active.status.uppercase(Locale.ROOT)
            parsed = TrackingStatus.valueOf(name)
          } catch (e: Throwable) {
            parsed = g72(e)
          }
          // Unlike the first lookup, this path resumes the record with whatever status parsed and
          // does not stop on other statuses.
          val status = (if (parsed is g72) running else parsed) as TrackingStatus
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
        // If there is still no active record after the failed start, the service stops.
        service.stopForeground(1)
        service.stopSelf()
        return unit
      }
    }
  }
}
