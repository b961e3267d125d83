/*
 * Registers this installation with the backend and keeps a locally made installation id and the
 * server's id in private preferences. register returns true once a server id is stored, and false
 * on any exception or a response without data.
 */
package unnamed

import android.content.Context
import com.ralvira.data.remote.dto.RegisterInstallationRequest
import java.util.UUID

/** Registers this installation with the backend once and keeps the ids; false means retry. */
class InstallationRegistrar(private val context: Context, private val api: RemoteApi) {
    private val prefs by lazy { context.getSharedPreferences("installation", Context.MODE_PRIVATE) }

    suspend fun register(): Boolean = runCatching {
        // A stored non-zero server id means an earlier call succeeded, so no request is made.
        if (prefs.getLong("server_id", 0L) != 0L) return true
        // The id is saved before the request, so a retry after a failure sends the same id.
        val id = prefs.getString("installation_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("installation_id", it).apply() }
        val installation = api.registerInstallation(RegisterInstallationRequest(id, "android")).data ?: return false
        prefs.edit().putLong("server_id", installation.id).apply()
        true
    }.getOrDefault(false)
}
