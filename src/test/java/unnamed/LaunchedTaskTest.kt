/*
 * Runs runTask on LaunchedTask built four ways, told apart by the last constructor argument: a
 * channel consumer, a mutex-guarded block on bj1, an interrupting run on cj1, and a block tied to
 * a lifecycle. runCurrent advances the test scheduler one step at a time, so each assertion sees
 * only the work queued so far. assertReleased is the shared after-run check that the owner's a
 * holds null and b is unlocked.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LaunchedTaskTest {
  /**
   * Hands a suspend lambda to LaunchedTask as an untyped Function1; the cast is unchecked, which
   * is why the file-level suppression is there.
   */
  private fun block(body: suspend () -> Any?) = body as Function1<Any?, Any?>

  private fun assertReleased(owner: bj1) {
    assertNull(owner.a.get())
    assertFalse(owner.b.isLocked)
  }

  /**
   * An UNLIMITED channel means send never suspends. The handler records its element and both state
   * values, then suspends on gate, so the handler for x is still running when y arrives. Both
   * being recorded shows each element gets its own handler without waiting for the earlier one.
   */
  @Test fun channelConsumerLaunchesHandlerPerElementWithoutWaiting() = runTest {
    val channel = Channel<Any?>(Channel.UNLIMITED)
    val handled = ArrayList<Any?>()
    val gate = CompletableDeferred<Unit>()
    val handler: ElementHandler = { item, first, second -> handled.addAll(listOf(item, first.value, second.value)); gate.await() }
    launch { runTask(LaunchedTask(channel, handler, mutableStateOf(1), mutableStateOf(2), null, 0)) }
    for (item in listOf("x", "y")) {
      channel.send(item)
      runCurrent()
    }
    assertEquals(listOf("x", 1, 2, "y", 1, 2), handled)
    // An element already waiting behind the one taken is handled in its place.
    channel.send("dropped")
    channel.send("z")
    runCurrent()
    assertEquals(listOf("z", 1, 2), handled.drop(6))
    channel.close()
    gate.complete(Unit)
  }

  /**
   * One block checks that b is locked and returns whether a holds a Mutator while it runs, and the
   * other throws IOException. The value comes back out of runTask, the exception is rethrown as
   * is, and both runs leave the owner released.
   */
  @Test fun mutatorMutexRunsBlockAndReleasesOnSuccessAndFailure() = runTest {
    val owner = bj1()
    val result = runTask(LaunchedTask(owner, block { assertTrue(owner.b.isLocked); owner.a.get() is Mutator }, null, 1))
    assertEquals(true, result)
    assertReleased(owner)
    assertTrue(runCatching { runTask(LaunchedTask(owner, block { throw IOException() }, null, 1)) }.exceptionOrNull() is IOException)
    assertReleased(owner)
  }

  /**
   * runCurrent lets the first task start and suspend forever before the second is submitted. The
   * second task still returns its value. The first ends in a CancellationException with the
   * message Mutation interrupted, so on cj1 a later run cancels an earlier one instead of waiting
   * for it.
   */
  @Test fun interruptingMutexCancelsRunningMutation() = runTest {
    val owner = cj1()
    val first = async { runCatching { runTask(LaunchedTask(owner, block { awaitCancellation() }, null, 2)) } }
    runCurrent()
    assertEquals("second", runTask(LaunchedTask(owner, block { "second" }, null, 2)))
    assertEquals("Mutation interrupted", (first.await().exceptionOrNull() as CancellationException).message)
    assertReleased(owner)
  }

  /**
   * The state starts at CREATED, below STARTED, so nothing runs at first. Stepping through
   * STARTED, CREATED and RESUMED starts the block, cancels it, then starts it again. DESTROYED
   * cancels the second run, completes the waiting coroutine and removes its observer.
   */
  @Test fun repeatOnLifecycleRunsInStateAndCancelsOnTheWayDown() = runTest {
    val lifecycle = LifecycleRegistry.createUnsafe(object : LifecycleOwner {
      override val lifecycle get() = TODO()
    })
    val runs = ArrayList<String>()
    lifecycle.currentState = State.CREATED
    val block: suspend CoroutineScope.() -> Unit = { runs += "start"; try { awaitCancellation() } finally { runs += "stop" } }
    val waiting = launch { runTask(LaunchedTask(lifecycle, State.STARTED, this, block, null, 3)) }
    runCurrent()
    for (state in listOf(State.STARTED, State.CREATED, State.RESUMED)) {
      lifecycle.currentState = state
      runCurrent()
    }
    lifecycle.currentState = State.DESTROYED
    runCurrent()
    assertEquals(listOf("start", "stop", "start", "stop"), runs)
    assertTrue(waiting.isCompleted)
    assertEquals(0, lifecycle.observerCount)
    // Already destroyed: finishes at once and never runs the block.
    runTask(LaunchedTask(lifecycle, State.STARTED, this, block, null, 3))
    assertEquals(4, runs.size)
  }
}
