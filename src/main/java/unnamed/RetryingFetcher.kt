/*
 * Suspending block that fetches once from an XSource and wraps the outcome; kind selects the
 * variant, with 0 running fetchWithFailure and any other value fetchWithResult. invoke builds a
 * fresh copy through create, which stores its Boolean argument as reportOnFailure. When that flag
 * is true, the code gets an object from source.retryPolicy(), suspends on its await, and uses the
 * returned number as the attempt count in place of attempts. result holds the fetched value or the
 * error across that wait, and label 2 picks it back up.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

class RetryingFetcher(
    private val source: XSource,
    private val attempts: Int,
    kt: Continuation<Any?>?,
    private val kind: Int
) : SuspendLambda(2, kt), Function2<Boolean, Continuation<Any?>, Any?> {
    private var reportOnFailure: Boolean = false
    private var result: Any? = null
    private var label: Int = 0

    override fun invoke(p1: Boolean, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as RetryingFetcher).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val fetcher = RetryingFetcher(source, attempts, completion as Continuation<Any?>, kind)
        fetcher.reportOnFailure = value as Boolean
        return fetcher
    }

    protected override fun invokeSuspend(data: Result<Any?>): Any? {
        return when (kind) {
            0 -> fetchWithFailure(data)
            else -> fetchWithResult(data)
        }
    }

    private fun fetchWithResult(data: Result<Any?>): Any? {
        var value: Any?
        var attempt = attempts
        when (label) {
            0, 1 -> {
                val shouldReport = reportOnFailure
                if (label == 0) {
                    data.getOrThrow()
                    label = 1
                    // label moves to 1 first, so a suspended fetch resumes in the else branch
                    // below with its value in data.
                    value = source.fetchValue(this)
                    if (value === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } else {
                    value = data.getOrThrow()
                }
                // In this variant the flag triggers the wait after a successful fetch too. Without
                // the flag, attempt stays at attempts.
                if (shouldReport) {
                    val delayMillis = source.retryPolicy()
                    result = value
                    label = 2
                    val delayed: Any? = delayMillis::await.startCoroutineUninterceptedOrReturn(this)
                    if (delayed === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    attempt = (delayed as Number).toInt()
                }
            }
            2 -> {
                val pending = result
                attempt = (data.getOrThrow() as Number).toInt()
                value = pending
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The value's hashCode becomes the first field, or 0 when the value is null.
        return ResultHolder(value?.hashCode() ?: 0, attempt, value)
    }

    private fun fetchWithFailure(data: Result<Any?>): Any? {
        var attempt = attempts
        val shouldReport = reportOnFailure
        val outcome: FetchResult
        when (label) {
            0, 1 -> {
                val resumed = label == 1
                if (!resumed) {
                    data.getOrThrow()
                }
                // The try also covers data.getOrThrow() on resumption, so a fetch error is handled
                // the same way whether it is thrown directly or delivered after suspending. The
                // same applies to a result that is not a FetchResult.
                outcome = try {
                    val value = if (resumed) {
                        data.getOrThrow()
                    } else {
                        label = 1
                        val fetched = XSource.fetchOnce(source, shouldReport, this)
                        if (fetched === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        fetched
                    }
                    value as FetchResult
                } catch (throwable: Throwable) {
                    // Without the flag, the error is wrapped at once with the original attempts
                    // value.
                    if (shouldReport) {
                        val delayMillis = source.retryPolicy()
                        result = throwable
                        label = 2
                        val delayed: Any? = delayMillis::await.startCoroutineUninterceptedOrReturn(this)
                        if (delayed === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        attempt = (delayed as Number).toInt()
                    }
                    FailureResult(throwable, attempt)
                }
            }
            2 -> {
                val throwable = result as Throwable
                // The throwable saved before the wait is wrapped in a FailureResult with the count
                // that the wait returned.
                attempt = (data.getOrThrow() as Number).toInt()
                outcome = FailureResult(throwable, attempt)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return FetchOutcome(outcome, shouldReport)
    }
}
