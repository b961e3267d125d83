/*
 * Feeds synthetic MotionEvents to TouchPointerTracker.buildPointerEvent under Robolectric and
 * checks the pointer samples it builds. The host shifts positions so screen and local coordinates
 * can be told apart. Each position travels as two floats packed into one Long. The tests cover id
 * assignment across presses, hover, cancel and tool changes, batched history, scroll deltas, and
 * touchpad events merged into one sample.
 */
package unnamed

import android.view.InputDevice.SOURCE_MOUSE
import android.view.InputDevice.SOURCE_TOUCHPAD
import android.view.InputDevice.SOURCE_TOUCHSCREEN
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TouchPointerTrackerTest {
    private val tracker = TouchPointerTracker()
    /**
     * Puts x's raw bits in the high 32 bits and y's in the low 32. The mask stops a negative y
     * from sign-extending over x. xy reads the same layout back.
     */
    private fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
    private fun xy(p: Long) = listOf(Float.fromBits((p shr 32).toInt()), Float.fromBits(p.toInt()))
    private val host = object : ComposeHostView { // local = screen - 10
        override fun screenToLocal(screenPosition: Long) = xy(screenPosition).let { pack(it[0] - 10, it[1] - 10) }
        override fun localToScreen(localPosition: Long) = xy(localPosition).let { pack(it[0] + 10, it[1] + 10) }
    }

    private fun coords(x: Float, y: Float) = MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f }
    private fun event(action: Int, vararg at: Float, tool: Int = MotionEvent.TOOL_TYPE_FINGER,
                      source: Int = SOURCE_TOUCHSCREEN, classification: Int = 0): MotionEvent {
        val n = at.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = tool } }
        val c = Array(n) { coords(at[2 * it], at[2 * it + 1]) }
        return MotionEvent.obtain(0, 7, action, n, props, c, 0, 0, 1f, 1f, 0, 0, source, 0, 0, classification)!!
    }
    private fun feed(e: MotionEvent) = tracker.buildPointerEvent(e, host)?.pointers
    private fun ids(e: MotionEvent) = feed(e)!!.map { it.id to it.pressed }

    @Test fun turnsTouchesIntoSamples() {
        val down = tracker.buildPointerEvent(event(0, 30f, 40f), host)!!
        val p = down.pointers.single()
        assertEquals(listOf(0L, 7L, 1, true), listOf(p.id, down.uptime, p.toolType, p.pressed))
        assertEquals(listOf(30f, 40f, 20f, 30f), xy(p.screenPosition) + xy(p.position))
        // After the two addBatch calls, the event holds three samples, the first with NaN x. The
        // tracker reports a single historical entry, whose position reads 31, 41.
        val move = event(2, Float.NaN, 0f).apply { addBatch(8, arrayOf(coords(31f, 41f)), 0); addBatch(9, arrayOf(coords(32f, 42f)), 0) }
        assertEquals(listOf(listOf(31f, 41f)), feed(move)!!.single().historical.map { xy(it.position) })
        // Both two-pointer events list pointers 0 and 1. The second reports 1 as no longer pressed
        // while 0 stays pressed, and the single-pointer event after it releases 0.
        assertEquals(listOf(0L to true, 1L to true), ids(event(5 or (1 shl 8), 30f, 40f, 50f, 60f)))
        assertEquals(listOf(0L to true, 1L to false), ids(event(6 or (1 shl 8), 30f, 40f, 50f, 60f)))
        assertEquals(listOf(0L to false), ids(event(1, 30f, 40f)))
        assertEquals(listOf(2L to true), ids(event(0, 30f, 40f))) // ids are never reused
    }

    /**
     * Here id 0 is given out on hover and kept through the press. After the release, the next
     * press gets 0 again rather than a fresh id.
     */
    @Test fun hoverKeepsIdAfterUp() {
        assertEquals(listOf(0L to false), ids(event(9, 5f, 5f)))
        assertEquals(listOf(0L to true), ids(event(0, 5f, 5f)))
        ids(event(1, 5f, 5f))
        assertEquals(listOf(0L to true), ids(event(0, 5f, 5f)))
    }

    /**
     * A cancel yields no pointer event, and the next press takes the fresh id 1. The mouse-source
     * scroll then gets id 2, unpressed, and its vertical axis value of 1 becomes a scroll delta of
     * 0, -1.
     */
    @Test fun cancelAndToolChangeDropIds() {
        ids(event(0, 5f, 5f))
        assertNull(feed(event(3, 5f, 5f)))
        assertEquals(listOf(1L to true), ids(event(0, 5f, 5f)))
        val scroll = MotionEvent.obtain(0, 7, 8, 1, arrayOf(MotionEvent.PointerProperties().apply { toolType = 3 }),
            arrayOf(coords(5f, 5f).apply { setAxisValue(MotionEvent.AXIS_VSCROLL, 1f) }), 0, 0, 1f, 1f, 0, 0, SOURCE_MOUSE, 0, 0, 0)!!
        val s = feed(scroll)!!.single()
        assertEquals(listOf(2L, 2, false), listOf(s.id, s.toolType, s.pressed))
        assertEquals(listOf(0f, -1f), xy(s.scrollDelta))
    }

    /**
     * The first touchpad event with this classification returns null. Once the second finger
     * arrives, both become one sample at their midpoint, which is 200, 300 on screen and 190, 290
     * local.
     */
    @Test fun pinchSendsOneSampleAtMidpoint() {
        assertNull(feed(event(0, 100f, 200f, source = SOURCE_TOUCHPAD, classification = 5)))
        val p = feed(event(5 or (1 shl 8), 100f, 200f, 300f, 400f, source = SOURCE_TOUCHPAD, classification = 5))!!.single()
        assertEquals(listOf(200f, 300f, 190f, 290f), xy(p.screenPosition) + xy(p.position))
    }
}
