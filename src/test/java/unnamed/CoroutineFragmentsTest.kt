/*
 * Tests that call CollectTask, FlowEmitter and AnimatedValueCollector directly, as the coroutine
 * lambda or flow collector each is, under runTest's virtual time. The casts this needs are
 * unchecked, which the file-wide suppression covers. runTask invokes such an object inside a child
 * coroutineScope, and the assertions check state values, contexts, channel contents and how far
 * the virtual clock moved.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.mutableStateOf
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** Runs a fragment's suspend lambda in a child scope, as coroutineScope(block) does. */
internal suspend fun runTask(task: Any): Any? = coroutineScope { (task as suspend CoroutineScope.() -> Any?)(this) }

class CoroutineFragmentsTest {
  @Test fun collectTaskRunsBlockOverStateInScopeContext() = runTest {
    val state = mutableStateOf<Any?>(0)
    var context: CoroutineContext? = null
    val block: suspend ProduceStateScope<Any?>.() -> Unit = { value = 5; context = coroutineContext }
    val scopeContext = coroutineScope {
      (CollectTask(block as Function2<Any?, Any?, Any?>, state, null, 2) as suspend CoroutineScope.() -> Any?)(this)
      coroutineContext
    }
    assertEquals(5, state.value)
    // The block ran in the very context of the enclosing scope.
    assertSame(scopeContext, context)
  }

  @Test fun flowEmitterSendsIndexedValuesAndYieldsAfterEach() = runTest {
    val channel = Channel<Any?>(Channel.UNLIMITED)
    var drained: List<Any?> = emptyList()
    launch { flowOf("a", "b").collect(FlowEmitter(channel, 2)) }
    launch { drained = generateSequence { channel.tryReceive().getOrNull() }.toList() }
    advanceUntilIdle()
    // The emitter sends each value as IndexedValue with index 2 and yields after it, so the
    // drainer runs between the two sends and sees only "a".
    assertEquals(listOf(IndexedValue(2, "a")), drained)
    // "b" is sent after the drain and stays in the channel.
    assertEquals(IndexedValue(2, "b"), channel.tryReceive().getOrNull())
  }

  @Test fun animatedValueCollectorMovesToValueThenReturnsAtOnceWhenHeld() = runTest {
    val transition = SeekTransition()
    val controller = SeekableTransitionState("a", transition, 48_000_000L)
    runTask(AnimatedValueCollector("b", "a", controller, transition, 0f, null))
    assertEquals("b", controller.c_2.value)
    assertEquals(1f, controller.fraction)
    // Moving to "b" brings the fraction to 1 and advances the virtual clock by 64 ms.
    assertEquals(64L, currentTime)
    controller.o = "running"
    runTask(AnimatedValueCollector("b", "b", controller, transition, 0f, null))
    // With the target already reached, the collector clears o and returns without advancing the
    // clock.
    assertNull(controller.o)
    assertEquals(64L, currentTime)
  }
}
