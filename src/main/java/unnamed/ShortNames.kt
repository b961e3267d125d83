@file:Suppress(
  "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_TYPEALIAS_EXPANDED_TYPE", "EXPOSED_RECEIVER_TYPE",
  "UNCHECKED_CAST", "UNUSED_PARAMETER", "ClassName", "FunctionName",
)

@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.internal.toClipEntry
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.AndroidClipboardManager
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.getSelectedText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.YieldContext
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.safeIsDispatchNeeded
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.CancellationException

// Short names that the flattened coroutine fragments (LaunchedTask, CollectTask, FlowEmitter,
// RefreshTask, AnimatedValueCollector) use for kotlin, kotlinx.coroutines, lifecycle and compose
// members. Calls into suspend functions go through startCoroutineUninterceptedOrReturn.

// kotlin
typealias uz = Continuation<Any?>
typealias px2 = Unit
val Unit.a: Unit get() = Unit
typealias v71 = Result<Any?>
/** throwOnFailure on a raw (unboxed) result. */
fun Result.Companion.H(result: Any?) { if (result is Result.Failure) throw result.exception }
object g10 { @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED }
object c { fun p(message: String): Nothing = throw IllegalStateException(message) }
object tv2 { fun D(continuation: uz): uz = continuation.intercepted() }
typealias em0 = Function2<Any?, Any?, Any?>
fun em0.h(p1: Any?, p2: Any?): Any? = invoke(p1, p2)
typealias am0 = Function1<Any?, Any?>
fun <P, R> Function1<P, R>.l(p: P): R = invoke(p)
typealias e52 = Ref.ObjectRef<Any?>
var e52.f: Any? get() = element; set(value) { element = value }
typealias ju0 = IndexedValue<Any?>
object il2 { fun A(a: String?, b: String?, ignoreCase: Boolean) = a.equals(b, ignoreCase) }
object bl2 { fun Q(text: CharSequence) = text.isBlank() }
fun Continuation<*>.e(): CoroutineContext = context
fun CoroutineContext.q(other: CoroutineContext) = plus(other)
fun <E : CoroutineContext.Element> CoroutineContext.u(key: CoroutineContext.Key<E>): E? = get(key)
fun Collection<*>.i() = isNotEmpty()

// kotlinx.coroutines
typealias f10 = CoroutineScope
fun CoroutineScope.m(): CoroutineContext = coroutineContext
typealias kz0 = Job
fun Job.g(cause: CancellationException?) = cancel(cause)
typealias no0 = Job.Key
val Job.Key.C: Job.Key get() = this
/** launch(scope, context, start, block) with the defaults for the null ones. */
object t22 {
  fun x(scope: f10?, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, mask: Int) =
    scope!!.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)
}
object z63 { fun x(context: CoroutineContext) = context.ensureActive() }
typealias dj1 = Mutex
fun Mutex.g(continuation: uz): Any? = suspend { lock(null) }.startCoroutineUninterceptedOrReturn(continuation)
fun Mutex.b(owner: Any?) = unlock(owner)
fun fj1(): Mutex = Mutex()
typealias dq = ReceiveChannel<Any?>
fun <E> ReceiveChannel<E>.k(): ChannelResult<E> = tryReceive()
typealias wm = ChannelIterator<Any?>
fun wm.b(continuation: uz): Any? = suspend { hasNext() }.startCoroutineUninterceptedOrReturn(continuation)
fun wm.c(): Any? = next()
object pq { fun a(result: ChannelResult<Any?>): Any? = result.getOrNull() }
typealias zm = SendChannel<Any?>
fun zm.a(continuation: uz, element: Any?): Any? = suspend { send(element) }.startCoroutineUninterceptedOrReturn(continuation)
/** A cancellable continuation over [delegate] (the one suspendCancellableCoroutine makes). */
fun fp(mode: Int, delegate: uz): CancellableContinuation<Any?> = CancellableContinuationImpl(delegate, mode)
fun CancellableContinuation<Any?>.x() = (this as CancellableContinuationImpl<Any?>).initCancellability()
fun CancellableContinuation<Any?>.v(): Any? = (this as CancellableContinuationImpl<Any?>).getResult()
typealias j80 = DispatchedContinuation<*>
val j80.i: CoroutineDispatcher get() = dispatcher
var j80.k: Any? get() = _state; set(value) { _state = value }
var j80.h: Int get() = resumeMode; set(value) { resumeMode = value }
fun CoroutineDispatcher.R(context: CoroutineContext, block: Runnable) = dispatch(context, block)
object r32 { fun K(dispatcher: CoroutineDispatcher, context: CoroutineContext) = dispatcher.safeIsDispatchNeeded(context) }
/** The yield marker added to the context when the dispatcher says no dispatch is needed. */
object w63 {
  @JvmField val g: CoroutineContext.Key<*> = YieldContext.Key
  operator fun invoke(key: CoroutineContext.Key<*>): CoroutineContext = YieldContext()
}

// lifecycle
typealias l81 = Lifecycle
val Lifecycle.h: Lifecycle.State get() = currentState
fun Lifecycle.a(observer: LifecycleObserver) = addObserver(observer)
fun Lifecycle.f(observer: LifecycleObserver) = removeObserver(observer)
typealias d81 = Lifecycle.State
typealias c81 = Lifecycle.Event
typealias g81 = LifecycleEventObserver
typealias i = suspend CoroutineScope.() -> Unit

// compose
typealias qi1 = MutableState<Any?>
typealias vi1 = MutatePriority
typealias wi1 = MutatePriority
typealias jf = AnnotatedString
typealias ev1 = PasswordVisualTransformation
typealias xr = ClipboardManager
typealias s7 = AndroidClipboardManager
fun ClipboardManager.a(entry: ClipEntry?) = setClip(entry)
object oy0 { fun n0(text: AnnotatedString): ClipEntry? = text.toClipEntry() }
val TextFieldValue.a: AnnotatedString get() = annotatedString
val TextFieldValue.b: TextRange get() = selection
object f71 { fun l(value: TextFieldValue) = value.getSelectedText() }
typealias as2 = TextRange
fun TextRange.Companion.c(range: TextRange) = range.collapsed
fun TextRange.Companion.e(range: TextRange) = range.max
object bz2 { fun a(start: Int, end: Int) = TextRange(start, end) }
