package unnamed

import android.view.Choreographer
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle

// What BlockRunner's three kinds wait on: frames, a request queue and a wait queue.

/** The work a BlockRunner runs with the frame time in nanoseconds. */
typealias Task = (Long) -> Any

object ContextKeys {
  @JvmField val BLOCK_RUNNER = object : CoroutineContext.Key<BlockRunner> {}
}

/** Runs the frame callbacks queued by the kind 0 runners of its Choreographer in one frame. */
class FrameDispatcher(@JvmField val choreographer: Choreographer) {
  @JvmField val lock = Any()
  @JvmField val pending = ArrayList<Choreographer.FrameCallback>()
  @JvmField var scheduled = false
  @JvmField val callback = Choreographer.FrameCallback { frameTimeNanos ->
    val batch = synchronized(lock) {
      scheduled = false
      ArrayList(pending).also { pending.clear() }
    }
    for (frame in batch) frame.doFrame(frameTimeNanos)
  }
}

/** Resumes [continuation] with [block]'s result for the frame, or with its failure. */
class FrameCallback(
  private val continuation: CancellableContinuation<Any>,
  runner: BlockRunner,
  private val block: Task,
) : Choreographer.FrameCallback {
  override fun doFrame(frameTimeNanos: Long) {
    continuation.resumeWith(runCatching { block(frameTimeNanos) })
  }
}

/** A kind 1 request: the task and the continuation that waits for its result. */
class DispatchRequest {
  lateinit var continuation: CancellableContinuation<Any>
  lateinit var task: Task
}

/** Where a kind 1 runner's requests go: the queue hands itself to the Source to run them. */
typealias Source = Executor

/** Requests waiting for the next run; the first one queued asks the source for that run. */
class RequestQueue(capacity: Int) : Runnable {
  private val requests = ArrayList<DispatchRequest>(capacity)

  fun enqueue(request: DispatchRequest, source: Source): DisposableHandle {
    val first = synchronized(requests) {
      requests.add(request)
      requests.size == 1
    }
    if (first) source.execute(this)
    return DisposableHandle { synchronized(requests) { requests.remove(request) } }
  }

  override fun run() {
    val batch = synchronized(requests) { ArrayList(requests).also { requests.clear() } }
    val now = System.nanoTime()
    for (request in batch) request.continuation.resumeWith(runCatching { request.task(now) })
  }
}

/** Continuations waiting until the queue is ready. */
class WaitQueue {
  lateinit var lock: Any
  lateinit var waiters: ArrayList<Continuation<Unit>>
  lateinit var spareWaiters: ArrayList<Continuation<Unit>>
  var ready = false
}

/**
 * Cancellation of a waiting run: kind 1 drops the callback from a FrameDispatcher, kind 2 removes it
 * from the runner's Choreographer, any other kind drops a waiter from a WaitQueue.
 */
class CancelHandler(private val kind: Int, private val owner: Any, private val item: Any) : (Throwable?) -> Unit {
  override fun invoke(cause: Throwable?) {
    when (kind) {
      1 -> (owner as FrameDispatcher).let { synchronized(it.lock) { it.pending.remove(item) } }
      2 -> ((owner as BlockRunner).holder as Choreographer).removeFrameCallback(item as Choreographer.FrameCallback)
      else -> (owner as WaitQueue).let { synchronized(it.lock) { it.waiters.remove(item) } }
    }
  }
}

/** Disposes a queued request's handle when its run is cancelled. */
class DisposeHandler(kind: Int, private val handle: DisposableHandle) : (Throwable?) -> Unit {
  override fun invoke(cause: Throwable?) = handle.dispose()
}
