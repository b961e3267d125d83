/*
 * Calls RetryingFetcher.invoke directly with the caller's continuation, since invoke either
 * returns its result or suspends. With kind 1 it gives a ResultHolder of the value's hash code, an
 * attempt number and the value, or throws the source's failure. With kind 0 it wraps either
 * outcome in a FetchOutcome together with the report flag.
 */
package unnamed

import java.io.IOException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class RetryingFetcherTest {
    private val boom = IOException("down")
    private suspend fun fetch(source: XSource, kind: Int, report: Boolean): Any? =
        suspendCoroutineUninterceptedOrReturn { RetryingFetcher(source, 7, null, kind).invoke(report, it) }

    @Test fun kindOneHoldsValueAndAttempt() = runBlocking<Unit> {
        val source = XSource(5) { yield(); "v" }
        // Without report, the holder carries the 7 given to RetryingFetcher. With report, it
        // carries a count that goes 1, then 2, across calls on the same XSource.
        assertEquals(ResultHolder("v".hashCode(), 7, "v"), fetch(source, 1, false))
        assertEquals(ResultHolder("v".hashCode(), 1, "v"), fetch(source, 1, true))
        assertEquals(ResultHolder("v".hashCode(), 2, "v"), fetch(source, 1, true))
    }

    @Test fun kindOneFailurePropagates() {
        assertThrows(IOException::class.java) { runBlocking { fetch(XSource(0) { throw boom }, 1, true) } }
    }

    @Test fun kindZeroWrapsOutcome() = runBlocking<Unit> {
        val failing = XSource(5) { yield(); throw boom }
        assertEquals(FetchOutcome(FailureResult(boom, 7), false), fetch(failing, 0, false))
        assertEquals(FetchOutcome(FailureResult(boom, 1), true), fetch(failing, 0, true))
        assertEquals(FetchOutcome(ResultHolder(0, 1, null), true), fetch(XSource(0) { null }, 0, true))
    }
}
