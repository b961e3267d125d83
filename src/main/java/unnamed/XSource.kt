package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * What RetryingFetcher reads: [fetch] gives the value (it may suspend or throw); the retry policy
 * counts the attempts and hands out the next number once [retryDelayMillis] has passed.
 */
class XSource(private val retryDelayMillis: Long, private val fetch: suspend () -> Any?) {
    private val attempts = AtomicInteger()

    /** Runs fetch for a state machine: the value, or COROUTINE_SUSPENDED and [continuation] is resumed later. */
    fun fetchValue(continuation: Continuation<Any?>): Any? = fetch.startCoroutineUninterceptedOrReturn(continuation)

    fun retryPolicy(): Deferred<Int> = CoroutineScope(Dispatchers.Default).async {
        delay(retryDelayMillis)
        attempts.incrementAndGet()
    }

    companion object {
        /** One fetch as a ResultHolder; when [report] is set, its attempt comes from the retry policy. */
        @JvmStatic
        fun fetchOnce(source: XSource, report: Boolean, continuation: Continuation<Any?>): Any? =
            RetryingFetcher(source, source.attempts.get(), null, 1).invoke(report, continuation)
    }
}
