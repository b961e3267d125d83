// STAND-IN: not the app's real backend. A small in-memory HTTP server on 127.0.0.1 (port 8080, as
// in R.string.api_base_url) that does the work the app's calls need: accounts and tokens, reset
// codes (written to this log in place of mail), activities with idempotent uploads, validation
// from the uploaded points, decisions, rewards, wallet, dashboard and installations.
// Tests and the start command call start() / stop(); reset() forgets everything.
// Refusals come as {success: false, message, error} with status 200; a missing or unknown token gets 401.
package backend

import com.ralvira.data.remote.dto.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlin.math.*
import kotlin.reflect.typeOf
import kotlinx.serialization.serializer
import unnamed.ApiClient

object LocalBackend {
    const val MIN_POINTS = 3
    const val JUMP_METERS = 250.0
    private fun maxSpeed(type: String) = if (type == "cycling") 15.0 else 4.0 // metres per second

    private class Account(val user: UserDto, var password: String)
    private class Activity(val userId: Long, val dto: ActivityDto) {
        val points = mutableListOf<PointDto>()
        var reasons = listOf<String>()
    }
    class Reply(val code: Int, val body: String)
    private class Refused(message: String, val error: String, val code: Int = 200) : Exception(message)

    private var server: HttpServer? = null
    private val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val codes = mutableMapOf<Long, String>()
    private val activities = mutableListOf<Activity>()
    private val ledger = mutableListOf<WalletTransactionDto>()
    private val installations = mutableMapOf<String, InstallationDto>()
    private val replies = mutableMapOf<String, Reply>()
    private var nextId = 1L
    private val random = SecureRandom()

    /** The last one-time password reset code handed out. */
    @Volatile var lastResetCode: String? = null
        private set

    @Synchronized fun start(port: Int = 8080) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { createContext("/", ::handle); start() }
    }

    @Synchronized fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized fun reset() {
        listOf(accounts, activities, ledger).forEach { it.clear() }
        listOf(tokens, codes, installations, replies).forEach { it.clear() }
        nextId = 1L
        lastResetCode = null
    }

    @Synchronized private fun handle(ex: HttpExchange) {
        val reply = try {
            // A repeated Idempotency-Key on the same call gets the first successful reply again.
            val key = ex.requestHeaders.getFirst("Idempotency-Key")?.let { "${ex.requestMethod} ${ex.requestURI.path} $it" }
            key?.let { replies[it] } ?: route(ex).also { if (key != null) replies[key] = it }
        } catch (e: Refused) {
            refusal(e.code, e.message!!, e.error)
        } catch (e: Exception) {
            refusal(400, e.message ?: "Bad request", "bad_request")
        }
        val bytes = reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trim('/').split('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val page = query["page"]?.toIntOrNull() ?: 1
        val perPage = query["per_page"]?.toIntOrNull() ?: 20
        val body = ex.requestBody.readBytes().decodeToString()
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val account by lazy { tokens[token] ?: throw Refused("Not signed in", "unauthorized", 401) }
        val activity by lazy {
            account.user.id.let { me -> activities.find { it.dto.id == path[1].toLong() && it.userId == me } } ?: throw Refused("Activity not found", "not_found")
        }
        return when (ex.requestMethod + " " + path.joinToString("/") { if (it.all(Char::isDigit)) "{id}" else it }) {
            "POST auth/register" -> register(decode(body))
            "POST auth/login" -> decode<LoginRequest>(body).let { r ->
                val found = find(r.identifier)?.takeIf { it.password == r.password } ?: throw Refused("Invalid credentials", "invalid_credentials")
                session(found)
            }
            "POST auth/logout" -> { token?.let(tokens::remove) ?: throw Refused("Not signed in", "unauthorized", 401); ok(EmptyData()) }
            "GET auth/profile" -> ok(account.user)
            "DELETE auth/account" -> deleteAccount(account, decode(body))
            "POST auth/forgot-password" -> forgotPassword(decode(body))
            "POST auth/reset-password" -> resetPassword(decode(body))
            "POST activities" -> createActivity(account, decode(body))
            "POST activities/{id}/points" -> {
                if (activity.dto.endedAt != null) throw Refused("Activity already finished", "finished")
                activity.points += decode<SubmitPointsRequest>(body).points.orEmpty()
                ok(EmptyData())
            }
            "POST activities/{id}/finish" -> {
                if (activity.dto.endedAt == null) finish(activity, decode(body))
                ok(FinishActivityResponseDto().apply {
                    this.activity = activity.dto
                    antiCheat = AntiCheatDisplayDto().apply { validationStatus = activity.dto.validationStatus; score = activity.dto.validationScore; reasons = activity.reasons }
                })
            }
            "GET activities/{id}" -> ok(activity.dto)
            "GET activities" -> {
                val userId = account.user.id
                val mine = activities.filter { it.userId == userId }.sortedByDescending { it.dto.id }
                reply(PaginatedActivities().apply {
                    items = mine.drop((page - 1) * perPage).take(perPage).map { it.dto }
                    meta = PaginationMeta().also { it.page = page; it.perPage = perPage; it.total = mine.size }
                })
            }
            "GET dashboard" -> ok(dashboard(account))
            "GET wallet" -> ok(WalletDto().apply { balance = sum(account, "reward"); lockedBalance = sum(account, "locked") })
            "GET wallet/ledger" -> ok(account.user.id.let { id -> ledger.filter { it.userId == id } }.reversed().drop((page - 1) * perPage).take(perPage))
            "POST installations" -> decode<RegisterInstallationRequest>(body).let { r ->
                if (r.installationId.isNullOrBlank()) throw Refused("Installation id is required", "invalid")
                ok(installations.getOrPut(r.installationId) {
                    InstallationDto().apply {
                        id = nextId++
                        installationId = r.installationId
                        config = ConfigDto().also { it.maxWalkingSpeed = maxSpeed("walking"); it.maxCyclingSpeed = maxSpeed("cycling"); it.minPoints = MIN_POINTS }
                    }
                })
            }
            else -> throw Refused("No such call", "not_found", 404)
        }
    }

    private fun find(identifier: String?) = accounts.find { it.user.username.equals(identifier, true) || it.user.email.equals(identifier, true) }

    private fun session(account: Account): Reply {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return ok(AuthTokenData().also { it.token = token; it.user = account.user })
    }

    private fun register(r: RegisterRequest): Reply {
        if (r.username.isNullOrBlank() || r.email.isNullOrBlank() || r.password.isNullOrEmpty()) throw Refused("Username, email and password are required", "invalid")
        if (r.password != r.confirmPassword) throw Refused("Passwords do not match", "password_mismatch")
        if (accounts.any { it.user.username.equals(r.username, true) }) throw Refused("Username already taken", "username_taken")
        if (accounts.any { it.user.email.equals(r.email, true) }) throw Refused("Email already registered", "email_taken")
        val account = Account(UserDto().also { it.id = nextId++; it.username = r.username; it.email = r.email }, r.password)
        accounts += account
        return session(account)
    }

    private fun deleteAccount(account: Account, r: DeleteAccountRequest): Reply {
        if (find(r.identifier) !== account) throw Refused("The username or email does not match this account", "identifier_mismatch")
        accounts -= account
        tokens.values.removeAll { it === account }
        activities.removeAll { it.userId == account.user.id }
        ledger.removeAll { it.userId == account.user.id }
        return ok(EmptyData())
    }

    private fun forgotPassword(r: ForgotPasswordRequest): Reply {
        val account = find(r.identifier) ?: throw Refused("No account with that username or email", "unknown_user")
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[account.user.id] = code
        lastResetCode = code
        println("[LocalBackend] password reset code for ${account.user.username}: $code")
        return ok(EmptyData())
    }

    private fun resetPassword(r: ResetPasswordRequest): Reply {
        val account = find(r.username)
        if (account == null || r.totpCode.isNullOrEmpty() || codes[account.user.id] != r.totpCode) throw Refused("Invalid or expired code", "invalid_code")
        if (r.password.isNullOrEmpty() || r.password != r.confirmPassword) throw Refused("Passwords do not match", "password_mismatch")
        account.password = r.password
        codes.remove(account.user.id)
        return ok(EmptyData())
    }

    private fun createActivity(account: Account, r: CreateActivityRequest): Reply {
        if (r.type != "walking" && r.type != "cycling") throw Refused("Unknown activity type", "invalid_type")
        Instant.parse(r.startedAt)
        val dto = ActivityDto().apply {
            id = nextId++
            clientActivityId = r.clientActivityId
            type = r.type
            startedAt = r.startedAt
            validationStatus = "pending"
            decisionStatus = "pending"
        }
        activities += Activity(account.user.id, dto)
        return ok(dto)
    }

    // Validates the uploaded points: distance over the segments, segments faster than the type
    // allows, jumps, mock locations and too few points; then decides and pays the reward.
    private fun finish(activity: Activity, r: FinishActivityRequest) {
        val dto = activity.dto
        val points = activity.points.sortedBy { Instant.parse(it.recordedAt) }
        var distance = 0.0
        var fast = 0
        var jumps = 0
        points.zipWithNext { a, b ->
            val meters = meters(a, b)
            val seconds = Duration.between(Instant.parse(a.recordedAt), Instant.parse(b.recordedAt)).toMillis() / 1000.0
            if (meters > JUMP_METERS) jumps++ else distance += meters
            if (meters > 0 && (seconds <= 0 || meters / seconds > maxSpeed(dto.type))) fast++
        }
        val mocks = points.count { it.suspectedMock }
        val share = if (points.size < MIN_POINTS) 1.0 else min(1.0, (fast + jumps + mocks).toDouble() / (points.size - 1))
        activity.reasons = listOfNotNull(
            "too_few_points".takeIf { points.size < MIN_POINTS }, "speed".takeIf { fast > 0 },
            "jumps".takeIf { jumps > 0 }, "mock_location".takeIf { mocks > 0 })
        dto.endedAt = r.endedAt ?: Instant.now().toString()
        dto.distanceMeters = (distance * 10).roundToLong() / 10.0
        dto.validationScore = ((1 - share) * 100).roundToLong() / 100.0
        dto.validationStatus = when { share > 0.25 -> "rejected"; share > 0 -> "flagged"; else -> "validated" }
        dto.decisionStatus = when (dto.validationStatus) {
            "validated" -> "accepted"
            "rejected" -> "rejected"
            else -> if (share <= 0.1) "soft_flagged" else "manual_review"
        }
        dto.decisionReason = activity.reasons.joinToString(", ").ifEmpty { null }
        // One point per 100 m: paid when accepted, held (locked) when soft-flagged.
        val ledgerType = mapOf("accepted" to "reward", "soft_flagged" to "locked")[dto.decisionStatus] ?: return
        dto.rewardPoints = (distance / 100).toInt()
        if (dto.rewardPoints > 0) ledger += WalletTransactionDto().apply {
            id = nextId++
            walletId = activity.userId
            userId = activity.userId
            type = ledgerType
            amount = dto.rewardPoints.toLong()
            meta = "activity:${dto.id}"
        }
    }

    private fun meters(a: PointDto, b: PointDto): Double {
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLon = Math.toRadians(b.lon - a.lon)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLon / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }

    private fun sum(account: Account, type: String) = ledger.filter { it.userId == account.user.id && it.type == type }.sumOf { it.amount }

    private fun dashboard(account: Account): DashboardDto {
        val mine = activities.filter { it.userId == account.user.id }.map { it.dto }
        return DashboardDto().apply {
            totalActivities = mine.size
            totalDistanceMeters = mine.sumOf { it.distanceMeters ?: 0.0 }
            totalDurationSeconds = mine.filter { it.endedAt != null }.sumOf { Duration.between(Instant.parse(it.startedAt), Instant.parse(it.endedAt)).seconds }
            totalRewards = sum(account, "reward").toInt()
            pendingActivities = mine.count { it.decisionStatus == "pending" || it.decisionStatus == "manual_review" }
            rejectedActivities = mine.count { it.decisionStatus == "rejected" }
        }
    }

    // The DTOs' serializers are found at run time (through their Companion), not by the compiler plugin.
    private inline fun <reified T> decode(body: String) = ApiClient.json.decodeFromString(serializer(typeOf<T>()), body) as T

    private inline fun <reified T> reply(value: T, code: Int = 200) = Reply(code, ApiClient.json.encodeToString(serializer(typeOf<T>()), value))

    private inline fun <reified T> ok(data: T) = reply(ApiResponse<T>().also { it.success = true; it.data = data })

    private fun refusal(code: Int, message: String, error: String) =
        reply(ApiResponse<EmptyData>().also { it.message = message; it.error = error }, code)
}
