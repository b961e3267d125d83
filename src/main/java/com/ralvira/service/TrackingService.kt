package com.ralvira.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import com.ralvira.R
import com.ralvira.RalviraApp
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import javax.inject.Inject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.ActivityRepository
import unnamed.ActivityType
import unnamed.LaunchedTask
import unnamed.LocationFilter
import unnamed.LocationSample
import unnamed.LocationSampleProcessor
import unnamed.LocationTracker
import unnamed.SingletonComponentImpl
import unnamed.SyncScheduler
import unnamed.TrackingBinder
import unnamed.TrackingState
import unnamed.TrackingStatus
import unnamed.buildTrackingNotification
import unnamed.logTrackingEvent

/**
 * Foreground service for live activity tracking. Accumulates the distance from location
 * updates, keeps the elapsed time without pauses and exposes the live [state]. Finishing
 * stores the activity locally as pending sync and hands its client UUID to the [SyncScheduler].
 */
@AndroidEntryPoint
class TrackingService : Service() {

  /**
   * Binder handed to clients that bind; it is created with this service instance.
   */
  private val binder = TrackingBinder(this)
  /**
   * SupervisorJob keeps one failing child from cancelling the others. Main.immediate runs a launch
   * started on the main thread at once, up to its first suspension.
   */
  private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

  @Inject lateinit var activityRepository: ActivityRepository
  @Inject lateinit var locationTracker: LocationTracker
  @Inject lateinit var syncScheduler: SyncScheduler

  internal val stateFlow = MutableStateFlow(TrackingState())
  val state: StateFlow<TrackingState> = stateFlow.asStateFlow()

  private var startTime: Long = 0
  internal var distance: Double = 0.0
  internal var locationFilter = LocationFilter()
  private var acceptedFixCount: Int = 0
  /** Rejected samples in a row; LocationSampleProcessor counts them. */
  internal var rejectedInRow: Int = 0
  private var timerJob: Job? = null
  private var trackingJob: Job? = null

  override fun onCreate() {
    super.onCreate()
    // No Hilt processor runs: the @Inject fields are set from the app's singleton component.
    val component = (application as RalviraApp).generatedComponent() as SingletonComponentImpl
    activityRepository = component.activityRepository
    locationTracker = component.locationTracker
    syncScheduler = component.syncScheduler
  }

  override fun onBind(intent: Intent?): IBinder = binder

  fun repository(): ActivityRepository = activityRepository

  /**
   * Stops tracking, stores the final values locally as pending sync and schedules the
   * upload for the activity's client UUID. Returns that UUID, or null if nothing is tracked.
   */
  suspend fun finishTracking(): String? {
    val current = stateFlow.value
    val activityId = current.activityId ?: return null
    val uuid = current.clientActivityUuid ?: return null
    // Timer and location collection stop before the final distance is read and rounded.
    timerJob?.cancel()
    trackingJob?.cancel()
    stopLocationUpdates()
    val endedAt = Instant.now().toString()
    // kotlin.math.round rounds ties to even: 1234.6 -> 1235, 1234.5 -> 1234.
    val distanceMeters = round(distance).toInt()
    // Stored before scheduling, so the sync worker finds the final values for this UUID.
    activityRepository.markPendingSync(activityId, endedAt, distanceMeters)
    syncScheduler.scheduleSync(uuid)
    stateFlow.value = current.copy(
      status = TrackingStatus.PENDING_SYNC,
      distanceMeters = distanceMeters,
    )
    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf()
    return uuid
  }

  override fun onDestroy() {
    timerJob?.cancel()
    trackingJob?.cancel()
    stopLocationUpdates()
    serviceScope.cancel()
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A sticky restart delivers a null intent, which falls to the else branch and resumes the
    // active activity, if there is one.
    return when (intent?.action) {
      ACTION_PAUSE -> {
        pauseTracking()
        START_STICKY
      }
      ACTION_RESUME -> {
        resumeTracking()
        START_STICKY
      }
      ACTION_FINISH -> {
        serviceScope.launch { finishTracking() }
        // NOT_STICKY keeps the system from restarting the service once the activity is finished.
        START_NOT_STICKY
      }
      else -> {
        // startForeground runs synchronously here because the repository call below suspends. The
        // notification shows WALKING and zero values until the real type is known.
        startForegroundService()
        serviceScope.launch {
          suspendCoroutineUninterceptedOrReturn { LaunchedTask(this@TrackingService, intent, null, 4).h(this, it) }
        }
        START_STICKY
      }
    }
  }

  /**
   * Both values are elapsedRealtime milliseconds. A pauseStart of 0 means no pause is running.
   */
  private var pausedDuration: Long = 0
  private var pauseStart: Long = 0

  /** Elapsed tracking time in seconds, without finished and running pauses. */
  internal fun elapsedSeconds(): Long {
    val now = SystemClock.elapsedRealtime()
    val currentPause = if (pauseStart > 0L) now - pauseStart else 0L
    // Integer division truncates. Started at 10_000, pauses of 3_000, now 25_500 -> 12 seconds.
    val seconds = (now - startTime - pausedDuration - currentPause) / 1000L
    if (seconds < 0L) {
      return 0L
    }
    return seconds
  }

  private fun startTracking(
    activityId: Long,
    clientActivityUuid: String,
    activityType: ActivityType,
    distanceMeters: Int,
    status: TrackingStatus,
    logMessage: String,
  ) {
    // Creating a channel whose id already exists does not reset the channel.
    getSystemService(NotificationManager::class.java).createNotificationChannel(
      NotificationChannel(
        NOTIFICATION_CHANNEL_ID,
        getString(R.string.notification_channel_tracking),
        NotificationManager.IMPORTANCE_LOW
      )
    )
    // Counting continues from the distance the repository returned, not from zero.
    distance = distanceMeters.toDouble()
    // A new filter keeps no state from an earlier run.
    locationFilter = LocationFilter()
    startTime = SystemClock.elapsedRealtime()
    pausedDuration = 0
    pauseStart = 0

    val notification = buildTrackingNotification(this, activityType, 0L, distanceMeters)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // On Q and later, the location type is declared when the service enters the foreground.
      startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }

    stateFlow.value = TrackingState(
      clientActivityUuid = clientActivityUuid,
      activityId = activityId,
      activityType = activityType,
      status = status,
      distanceMeters = distanceMeters,
      elapsedSeconds = 0L,
    )

    // Cancelling the previous collector keeps a restart from collecting fixes twice.
    trackingJob?.cancel()
    // Fixes are handled on the main thread, like the timer, pause, resume and finish, so the
    // distance and the state are never changed from two threads at once.
    trackingJob = serviceScope.launch {
      // Without background location permission, tracking keeps running in the foreground
      // and the state reports the degraded mode.
      try {
        locationTracker.startLocationUpdates()
      } catch (e: SecurityException) {
        stateFlow.value = stateFlow.value.copy(degraded = true)
      }

      locationTracker.locations.collect { locationResult ->
        locationResult.lastLocation?.let { location ->
          suspendCoroutineUninterceptedOrReturn<Any?> {
            LocationSampleProcessor(this@TrackingService, it).invoke(LocationSample(location), it)
          }
        }
      }
    }

    // Without RUNNING, elapsed time stays 0 until a resume starts the timer.
    if (status == TrackingStatus.RUNNING) {
      timerJob?.cancel()
      timerJob = launchTimer()
    }
    logTrackingEvent(logMessage)
  }

  /** Updates the elapsed time in the state and the notification once a second. */
  private fun launchTimer(): Job = serviceScope.launch {
    while (isActive) {
      // The notification uses the distance from this same snapshot.
      val current = stateFlow.value
      val elapsed = elapsedSeconds()
      stateFlow.value = current.copy(elapsedSeconds = elapsed)
      getSystemService(NotificationManager::class.java).notify(
        NOTIFICATION_ID,
        buildTrackingNotification(
          this@TrackingService,
          current.activityType ?: ActivityType.WALKING,
          elapsed,
          current.distanceMeters,
        ),
      )
      delay(1000L)
    }
  }

  private fun stopLocationUpdates() {
    locationTracker.callback?.let { locationTracker.client.removeLocationUpdates(it) }
    // Clearing the callback makes a second call, from finish and then onDestroy, do nothing.
    locationTracker.callback = null
  }

  private fun pauseTracking() {
    val current = stateFlow.value
    val activityId = current.activityId ?: return
    // Only a running activity pauses, so a repeated pause does not move pauseStart.
    if (current.status != TrackingStatus.RUNNING) return

    timerJob?.cancel()
    stopLocationUpdates()

    pauseStart = SystemClock.elapsedRealtime()

    // Persisted asynchronously; the state changes immediately.
    serviceScope.launch { activityRepository.updateStatus(activityId, TrackingStatus.PAUSED) }
    stateFlow.value = current.copy(status = TrackingStatus.PAUSED)
  }

  private fun resumeTracking() {
    val current = stateFlow.value
    val activityId = current.activityId ?: return
    if (current.status != TrackingStatus.PAUSED) return

    if (pauseStart > 0) {
      // The running pause is folded in: paused at 40_000, resumed at 55_000 -> adds 15_000 ms.
      pausedDuration += SystemClock.elapsedRealtime() - pauseStart
      pauseStart = 0
    }

    serviceScope.launch { activityRepository.updateStatus(activityId, TrackingStatus.RUNNING) }
    stateFlow.value = current.copy(status = TrackingStatus.RUNNING)

    timerJob?.cancel()
    timerJob = launchTimer()
    // The pause stopped the location updates; they start again here.
    try {
      locationTracker.startLocationUpdates()
    } catch (e: SecurityException) {
      stateFlow.value = stateFlow.value.copy(degraded = true)
    }
  }

  private fun startForegroundService() {
    val notificationManager = getSystemService(NotificationManager::class.java)
    notificationManager.createNotificationChannel(
      NotificationChannel(
        NOTIFICATION_CHANNEL_ID,
        getString(R.string.notification_channel_tracking),
        NotificationManager.IMPORTANCE_LOW
      )
    )

    val notification = buildTrackingNotification(this, ActivityType.WALKING, 0L, 0)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }
  }

  companion object {
    const val NOTIFICATION_CHANNEL_ID = "tracking_channel"
    /**
     * The timer's notify with this id replaces the foreground notification.
     */
    private const val NOTIFICATION_ID = 1001
    const val ACTION_PAUSE = "com.ralvira.action.PAUSE"
    const val ACTION_RESUME = "com.ralvira.action.RESUME"
    const val ACTION_FINISH = "com.ralvira.action.FINISH"
    const val EXTRA_ACTIVITY_TYPE = "com.ralvira.extra.ACTIVITY_TYPE"

    /** Starts tracking the given activity; LaunchedTask variant 4 calls this. */
    @JvmStatic
    fun trackActivity(
      service: TrackingService,
      id: Long,
      uuid: String,
      type: ActivityType,
      distanceMeters: Int,
      status: TrackingStatus,
      startedAt: String,
    ) = service.startTracking(id, uuid, type, distanceMeters, status, startedAt)
  }
}
