/*
 * Handles one location sample for a TrackingService: it screens the sample, stores it as a point
 * and updates the tracking state. labelZero reads the state snapshot and validates the sample
 * against the filter's last accepted record. An accepted sample resets the rejection count, adds
 * its distance and inserts an unflagged point, then labelTwo updates the points count before
 * finish writes the state. A rejected sample raises the count, inserts a flagged point and
 * continues in labelOne. The session, startTime and steps fields carry values across each
 * suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import com.ralvira.service.TrackingService
import java.time.Instant
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Suspending handler for one location sample. Each suspension point stores the next step in label,
 * so invokeSuspend resumes at 1 (after a rejected insert), 2 (after an accepted insert) or 3
 * (after updatePointsCount).
 */
class LocationSampleProcessor(
    private val trackingService: TrackingService,
    completion: Continuation<Any?>
) : SuspendLambda(2, completion), Function2<LocationSample, Continuation<Any?>, Any?> {
    private lateinit var session: TrackingState
    private var sample: LocationSample? = null
    private var startTime: Long = 0L
    private var steps: Int = 0
    private var label: Int = 0

    override fun invoke(p1: LocationSample, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as LocationSampleProcessor).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val processor = LocationSampleProcessor(trackingService, completion as Continuation<Any?>)
        processor.sample = value as LocationSample?
        return processor
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val service = trackingService
        val stateFlow = service.stateFlow
        when (label) {
            0 -> {
                result.getOrThrow()
                return labelZero(stateFlow, sample!!)
            }
            1 -> {
                result.getOrThrow()
                labelOne(stateFlow, service)
            }
            2 -> {
                result.getOrThrow()
                return labelTwo(service, sample!!)
            }
            3 -> {
                result.getOrThrow()
                finish(session, steps, sample!!)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    private fun labelZero(stateFlow: MutableStateFlow<TrackingState>, sample: LocationSample): Any? {
        val snapshot = stateFlow.value

        // With no activity id, or with any status but RUNNING, the call ends with nothing inserted
        // and no state change.
        val start = snapshot.activityId ?: return Unit
        if (snapshot.status != TrackingStatus.RUNNING) return Unit
        val accepted = SampleRecord(
            lat = sample.latitude,
            lng = sample.longitude,
            accuracy = sample.accuracy,
            timestamp = sample.timestamp,
            isMock = sample.isMock
        )
        val timer = trackingService.locationFilter
        // Checks run in order and the first failure gives the reason: both coordinates exactly
        // 0.0, accuracy above 25.0, a timestamp not later than the last accepted one, a jump, then
        // the speed ceiling.
        val validation = if (sample.latitude == 0.0 && sample.longitude == 0.0) {
            ValidationResult(false, "zero_coordinates")
        } else if (sample.accuracy > 25.0f) {
            ValidationResult(false, "accuracy")
        } else {
            val last = timer.lastAccepted as SampleRecord?
            if (last == null) {
                // With no earlier accepted record, the sample is accepted and becomes the
                // reference, with no distance passed.
                timer.lastAccepted = accepted
                ValidationResult(true)
            } else if (sample.timestamp <= last.timestamp) {
                ValidationResult(false, "timestamp_order")
            } else {
                // Haversine distance in meters to the last accepted sample
                val dLat = Math.toRadians(sample.latitude - last.lat)
                val dLng = Math.toRadians(sample.longitude - last.lng)
                val h = sin(dLat / 2.0) * sin(dLat / 2.0) +
                    cos(Math.toRadians(last.lat)) * cos(Math.toRadians(sample.latitude)) *
                    sin(dLng / 2.0) * sin(dLng / 2.0)
                // 6.371E6 is the Earth's mean radius in meters, so the central angle becomes a
                // distance along the surface.
                val distance = atan2(sqrt(h), sqrt(1.0 - h)) * 2.0 * 6.371E6
                val seconds = (sample.timestamp - last.timestamp) / 1000.0
                if (seconds <= 0.0) {
                    ValidationResult(false, "timestamp_order")
                } else if (distance > 200.0 && seconds < 3.0) {
                    ValidationResult(false, "gps_jump")
                } else {
                    // m/s to km/h
                    val speedKmh = distance / seconds * 3.6
                    // Ordinal 0 caps speed at 15.0 km/h and ordinal 1 at 45.0 km/h; any other
                    // ordinal, or a null type, throws. Example: 100 m in 10 s is 36 km/h, which is
                    // rejected under ordinal 0 and accepted under ordinal 1.
                    val speedCeiling = when (snapshot.activityType?.ordinal) {
                        0 -> 15.0
                        1 -> 45.0
                        else -> throw NoWhenBranchMatchedException()
                    }
                    if (speedKmh > speedCeiling) {
                        ValidationResult(false, "speed_ceiling")
                    } else {
                        // Only a sample that passes every check replaces lastAccepted, so later
                        // samples are measured from the last good fix.
                        timer.lastAccepted = accepted
                        ValidationResult(true, distance = distance)
                    }
                }
            }
        }
        if (validation.accepted) {
            trackingService.rejectedInRow = 0
            // This is the rounded running total after this sample, not the increment. For example,
            // 1000.4 + 2.3 = 1002.7 gives 1003, and Math.rint rounds halves to even, so 2.5 gives
            // 2.
            val stepDelta = Math.rint(trackingService.distance + validation.distance).toInt()

            trackingService.distance += validation.distance
            val repository = trackingService.activityRepository
            val lat = sample.latitude
            val lng = sample.longitude
            val accuracy = sample.accuracy
            val timestamp = Instant.ofEpochMilli(sample.timestamp).toString()
            val mock = sample.isMock
            // These values are saved before the insert so that labelTwo and finish can still use
            // them after a resumption.
            this.session = snapshot
            this.startTime = start
            this.steps = stepDelta
            label = 2
            // The processor is itself the completion, so a suspended insert resumes invokeSuspend
            // at label 2. A direct result goes straight on to labelTwo.
            val completed = (suspend { repository.insertPoints(
                activityId = start,
                lat = lat,
                lon = lng,
                accuracy = accuracy,
                recordedAt = timestamp,
                flagged = false,
                clientPointId = null,
                suspectedMock = mock,
            ) }).startCoroutineUninterceptedOrReturn(this)
            if (completed === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            return labelTwo(trackingService, sample)
        }
        // A rejected sample is still stored, with flagged set to true, and counts toward the
        // auto-pause threshold in labelOne.
        trackingService.rejectedInRow++
        val repository = trackingService.activityRepository
        val lat = sample.latitude
        val lng = sample.longitude
        val accuracy = sample.accuracy
        val timestamp = Instant.ofEpochMilli(sample.timestamp).toString()
        val mock = sample.isMock
        // The rejected path never reads sample again, so it is cleared before suspending.
        this.sample = null
        this.session = snapshot
        this.startTime = start
        label = 1
        val completed = (suspend { repository.insertPoints(
            activityId = start,
            lat = lat,
            lon = lng,
            accuracy = accuracy,
            recordedAt = timestamp,
            flagged = true,
            clientPointId = null,
            suspectedMock = mock,
        ) }).startCoroutineUninterceptedOrReturn(this)
        if (completed === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        labelOne(stateFlow, trackingService)
        return Unit
    }

    private fun labelOne(
        stateFlow: MutableStateFlow<TrackingState>,
        service: TrackingService,
    ) {
        // After a rejection the state shows zero speed, and it is auto-paused after three or
        // more rejections in a row.
        // The live state is copied: a pause or resume during the insert keeps its status.
        val copy = stateFlow.value.copy(
            currentSpeed = 0.0,
            autoPaused = service.rejectedInRow >= 3
        )
        stateFlow.value = copy
    }

    private fun labelTwo(
        service: TrackingService,
        sample: LocationSample,
    ): Any? {
        val repository = service.activityRepository
        val session = this.session
        val startTime = this.startTime
        val steps = this.steps
        // Set before the call so that a resume runs finish with the saved steps.
        this.label = 3
        // The running total in steps, not this sample's own distance, is passed as the count.
        val completed = (suspend { repository.updatePointsCount(startTime, steps) }).startCoroutineUninterceptedOrReturn(this)
        if (completed === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        finish(session, steps, sample)
        return Unit
    }

    private fun finish(session: TrackingState, steps: Int, sample: LocationSample) {
        // sample.speed is taken as meters per second and converted to km/h, so 5 m/s gives 18 km/h
        // and a null speed gives 0.0. distanceMeters gets the same rounded total passed to
        // updatePointsCount, and each accepted sample clears autoPaused.
        val avgSpeedKmh = (sample.speed?.toDouble() ?: 0.0) * 3.6
        // The live state is copied, as in labelOne.
        trackingService.stateFlow.value =
            trackingService.stateFlow.value.copy(
                distanceMeters = steps,
                elapsedSeconds = trackingService.elapsedSeconds(),
                currentSpeed = avgSpeedKmh,
                autoPaused = false
            )
    }
}
