@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "ClassName", "FunctionName")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.sync.Mutex

// Short names that the flattened coroutine fragments (LaunchedTask, CollectTask, FlowEmitter,
// RefreshTask) use for kotlin and kotlinx.coroutines members. Calls into suspend functions go
// through startCoroutineUninterceptedOrReturn.

// kotlin
typealias v71 = Result<Any?>
/** throwOnFailure on a raw (unboxed) result. */
fun Result.Companion.H(result: Any?) { if (result is Result.Failure) throw result.exception }
object c { fun p(message: String): Nothing = throw IllegalStateException(message) }

// kotlinx.coroutines
typealias dj1 = Mutex
fun Mutex.g(continuation: Continuation<Any?>): Any? = suspend { lock(null) }.startCoroutineUninterceptedOrReturn(continuation)
fun Mutex.b(owner: Any?) = unlock(owner)
fun fj1(): Mutex = Mutex()
