/*
 * Suspending block that, run in a CoroutineScope, moves a SeekableTransitionState from fromValue
 * toward toValue through animatable, using deltaTime. invoke builds a fresh copy through create,
 * which stores the scope, so label and scope belong to a single run. Step 0 sets up the controller
 * and animatable, may launch runInitialValueAnimations in the scope, then suspends on
 * SeekableTransitionState.t. Step 1 resumes after that call, and both the direct and the resumed
 * path end in y().
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AnimatedValueCollector(
    private val fromValue: Any?,
    private val toValue: Any?,
    private val controller: SeekableTransitionState,
    private val animatable: SeekTransition,
    private val deltaTime: Float,
    kt: Continuation<Any?>?
) : SuspendLambda(2, kt), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    private var label: Int = 0
    private var scope: Any? = null

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as AnimatedValueCollector).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val collector = AnimatedValueCollector(
            fromValue, toValue, controller, animatable, deltaTime, completion as Continuation<Any?>
        )
        collector.scope = value
        return collector
    }

    protected override fun invokeSuspend(data: Result<Any?>): Any? {
        val sliderController = controller
        when (label) {
            0 -> {
                data.getOrThrow()
                val scope = this.scope as CoroutineScope
                // Values are compared with equals. When they match and c_2 already holds
                // fromValue, the block returns at once without calling t or y.
                if (fromValue != toValue) {
                    SeekableTransitionState.q(sliderController)
                } else {
                    sliderController.o = null
                    if (sliderController.c_2.value == fromValue) {
                        return Unit
                    }
                }
                val k = fromValue == toValue
                if (!k) {
                    animatable.q(fromValue)
                    animatable.n(0L)
                    sliderController.b.value = fromValue
                    animatable.j(deltaTime)
                }
                sliderController.z(deltaTime)
                if (sliderController.n.isNotEmpty()) {
                    // launch returns without waiting, so these animations run alongside the
                    // suspension on t below.
                    scope.launch(block = runInitialValueAnimations(sliderController))
                } else {
                    // Long.MIN_VALUE is stored in m when n is empty.
                    sliderController.m = Long.MIN_VALUE
                }
                // label is set before the call so that a resumption enters branch 1 and then runs
                // y().
                label = 1
                if (SeekableTransitionState.t(sliderController, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            1 -> {
                data.getOrThrow()
            }

            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        sliderController.y()
        return Unit
    }
}
