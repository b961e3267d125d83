/*
 * Tests of three ways to build BlockRunner, in each case checking that a block runs and that
 * cancelling before it runs keeps it from running (ran stays false). With a Choreographer and a
 * FrameDispatcher, runners that share one dispatcher queue into its pending list until the next
 * frame. With an Executor, each run posts a Runnable that the test runs by hand. A runner wrapping
 * another runner delegates to it while its WaitQueue is ready and waits in the queue otherwise.
 */
package unnamed

import android.os.Looper
import android.view.Choreographer
import java.time.Duration
import java.util.concurrent.Executor
import kotlinx.coroutines.async
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BlockRunnerTest {
  private val choreographer = Choreographer.getInstance()
  private val posted = ArrayList<Runnable>()
  /**
   * Collects posted runnables instead of running them, so the test decides when each request runs.
   */
  private val source = Executor { posted += it }
  private var ran = false

  @Test fun kind0RunsOnNextFrameSharedOrPostedAndCancelRemovesCallback() = runTest {
    val dispatcher = FrameDispatcher(choreographer)
    val shared = BlockRunner(choreographer, dispatcher)
    val first = async { shared.run { "shared $it".isNotEmpty() } }
    val cancelled = async { shared.run { ran = true } }
    val direct = async { BlockRunner(choreographer, FrameDispatcher(Choreographer.getSfInstance())).run { "direct" } }
    runCurrent()
    // Only the two runs on the shared dispatcher are pending; the third uses its own dispatcher on
    // the SF choreographer.
    assertEquals(2, dispatcher.pending.size)
    cancelled.cancel()
    runCurrent()
    assertEquals(1, dispatcher.pending.size)
    // Advancing the main looper 50 ms lets the frame callbacks fire and both remaining blocks
    // complete.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    assertEquals(true, first.await())
    assertEquals("direct", direct.await())
    assertFalse(ran)
  }

  @Test fun kind1RunsThroughRequestQueueAndCancelDisposesRequest() = runTest {
    val runner = BlockRunner(source)
    val result = async { runner.run { 7 } }
    runCurrent()
    posted.removeAt(0).run()
    assertEquals(7, result.await())
    val cancelled = async { runner.run { ran = true } }
    runCurrent()
    cancelled.cancel()
    runCurrent()
    // The cancelled request's runnable was still posted; running it must not run the block.
    posted.single().run()
    assertFalse(ran)
  }

  @Test fun kind2DelegatesWhenReadyElseWaitsUntilCancelled() = runTest {
    val runner = BlockRunner(BlockRunner(source))
    val delegated = async { runner.run { 3 } }
    runCurrent()
    posted.single().run()
    assertEquals(3, delegated.await())
    // The wrapping runner's store is a WaitQueue, and clearing its ready flag forces the waiting
    // path.
    val queue = runner.store as WaitQueue
    queue.ready = false
    val waiting = async { runner.run { ran = true } }
    runCurrent()
    assertEquals(1, queue.waiters.size)
    waiting.cancel()
    runCurrent()
    assertEquals(0, queue.waiters.size)
    assertFalse(ran)
  }
}
