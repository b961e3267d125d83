package unnamed

import android.view.Choreographer
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

// kind 0 posts frame callbacks, kind 1 hands requests to a queue, kind 2 waits until its queue is ready and then delegates.
class BlockRunner private constructor(
    val kind: Int,
    val holder: Any?,
    val store: Any?,
) : CoroutineContext.Element {

    /**
     * Kind 0 keeps the Choreographer in holder and the FrameDispatcher in store; run() casts them
     * back by kind.
     */
    constructor(choreographer: Choreographer, dispatcher: FrameDispatcher) : this(0, choreographer, dispatcher)
    constructor(source: Source) : this(1, source, RequestQueue(0))
    /**
     * The wait queue starts ready, so a kind 2 runner delegates at once unless ready is cleared
     * elsewhere.
     */
    constructor(holder: BlockRunner) : this(2, holder, WaitQueue().apply {
        lock = Any()
        waiters = ArrayList()
        spareWaiters = ArrayList()
        ready = true
    })

    override val key: CoroutineContext.Key<*> get() = ContextKeys.BLOCK_RUNNER

    suspend fun run(block: Task): Any = when (kind) {
        2 -> {
            val queue = store as WaitQueue
            val ready = synchronized(queue.lock) { queue.ready }
            // Waits only when the queue is not ready; under the queue lock the continuation goes on
            // at once if the queue became ready meanwhile, else it is stored before the
            // cancellation handler is attached.
            if (!ready) suspendCancellableCoroutine<Unit> { cont ->
                synchronized(queue.lock) { if (queue.ready) cont.resume(Unit) else queue.waiters.add(cont) }
                cont.invokeOnCancellation(CancelHandler(6, queue, cont))
            }
            (holder as BlockRunner).run(block)
        }
        1 -> suspendCancellableCoroutine<Any> { cont ->
            val queue = store as RequestQueue
            val request = DispatchRequest()
            request.continuation = cont
            request.task = block
            // The handle returned by enqueue is kept only for the cancellation handler.
            val handle = queue.enqueue(request, holder as Source)
            cont.invokeOnCancellation(DisposeHandler(1, handle))
        }
        else -> suspendCancellableCoroutine<Any> { cont ->
            val dispatcher = store as FrameDispatcher
            val callback = FrameCallback(cont, this, block)
            // When this runner's Choreographer is the dispatcher's own, the callback joins the
            // shared pending list. Otherwise it is posted directly.
            if (dispatcher.choreographer == holder as Choreographer) {
                synchronized(dispatcher.lock) {
                    dispatcher.pending.add(callback)
                    // Only the first callback in a batch posts the dispatcher's frame callback;
                    // scheduled stops repeat posts.
                    if (!dispatcher.scheduled) { dispatcher.scheduled = true; dispatcher.choreographer.postFrameCallback(dispatcher.callback) }
                }
                cont.invokeOnCancellation(CancelHandler(1, dispatcher, callback))
            } else {
                (holder as Choreographer).postFrameCallback(callback)
                cont.invokeOnCancellation(CancelHandler(2, this, callback))
            }
        }
    }
}
