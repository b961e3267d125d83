package unnamed

/** What one fetch of RetryingFetcher gives. */
sealed interface FetchResult

/** A fetched value, its hash and the attempt it came from. */
data class ResultHolder(val hash: Int, val attempt: Int, val value: Any?) : FetchResult

/** A fetch that failed, and the attempt it failed on. */
data class FailureResult(val throwable: Throwable, val attempt: Int) : FetchResult

/** A fetch's result and whether it was reported. */
typealias FetchOutcome = Pair<FetchResult, Boolean>
