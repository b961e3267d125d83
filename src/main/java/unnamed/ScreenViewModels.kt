/*
 * View models for the screens. Each exposes Compose state and updates it from coroutines in
 * viewModelScope. FetchViewModel runs one repository call per load and keeps the last value and
 * error. Home and wallet load on creation, while detail waits for load with an id. History appends
 * pages, the result view polls the local table every second, and settings loads the profile and
 * tracks sign-out.
 */
package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Holds one repository result: the value, or the error text of its failure. */
open class FetchViewModel<A, T>(private val fetch: suspend (A) -> Result<T>) : ViewModel() {
    var value by mutableStateOf<T?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun load(arg: A) {
        viewModelScope.launch {
            // A success sets the value and clears error. A failure leaves the previous value and
            // sets error, falling back to toString when the exception has no message.
            fetch(arg).onSuccess { value = it; error = null }.onFailure { error = it.message ?: it.toString() }
        }
    }
}

class HomeViewModel(repository: ActivityRepository) :
    FetchViewModel<Unit, Dashboard>({ repository.fetchDashboard() }) {
    init { load(Unit) }
}

class WalletViewModel(repository: ActivityRepository) :
    FetchViewModel<Unit, Wallet>({ repository.fetchWallet() }) {
    init { load(Unit) }
}

class ActivityDetailViewModel(repository: ActivityRepository) :
    FetchViewModel<Long, ActivitySummary>({ repository.fetchActivity(it) })

/** The history: pages of 20 fetched one after another and shown together. */
class HistoryViewModel(private val repository: ActivityRepository) : ViewModel() {
    val items = mutableStateListOf<ActivitySummary>()
    var page by mutableStateOf(0)
        private set
    var hasMore by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    init { nextPage() }

    fun nextPage() {
        viewModelScope.launch {
            // Asks for the page after the last one loaded; page starts at 0, so the first call
            // fetches page 1. page advances only on success, so a failed page is requested again.
            // hasMore is true only for a full page, e.g. 20 items give true and 13 give false.
            repository.fetchActivities(page + 1)
                .onSuccess { items += it; page++; hasMore = it.size == 20; error = null }
                .onFailure { error = it.message ?: it.toString() }
        }
    }
}

/** The stored activity of one uuid, read again every second while the sync worker runs. */
class ActivityResultViewModel(private val repository: ActivityRepository) : ViewModel() {
    var activity by mutableStateOf<LocalActivity?>(null)
        private set
    var missing by mutableStateOf(false)
        private set
    private var watching: Job? = null

    fun watch(uuid: String) {
        // Only the first call starts polling. Later calls are ignored, even for another uuid.
        if (watching != null) return
        watching = viewModelScope.launch {
            while (true) {
                val found = repository.localDao.findByClientId(uuid)
                activity = found
                // missing stays true while no row has that clientActivityId.
                missing = found == null
                // The loop ends only when viewModelScope is cancelled.
                withContext(Dispatchers.IO) { delay(1000) }
            }
        }
    }
}

class SettingsViewModel(private val auth: AuthRepository) : ViewModel() {
    var profile by mutableStateOf<Profile?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /** Set once the session is gone (logout or deleted account). */
    var signedOut by mutableStateOf(false)
        private set

    init {
        viewModelScope.launch {
            profile = auth.fetchProfile()
            // A null profile is shown as a fixed error text.
            if (profile == null) error = "Could not load the profile"
        }
    }

    fun logout() {
        // signedOut is set only after logout returns.
        viewModelScope.launch { auth.logout(); signedOut = true }
    }

    fun deleteAccount(identifier: String) {
        viewModelScope.launch {
            // Only a Success signs out. An Error keeps signedOut false and shows its message.
            when (val result = auth.deleteAccount(identifier)) {
                is AuthResult.Success -> signedOut = true
                is AuthResult.Error -> error = result.message
            }
        }
    }
}
