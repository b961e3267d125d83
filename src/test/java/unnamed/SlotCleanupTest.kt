/*
 * Checks that SlotCleanup.release clears only a SharedBuffer slot that still holds that same
 * SlotCleanup. A released middle slot becomes BufferSlots.NO_VALUE. Releasing the last entry nulls
 * the cleared tail so that the next add returns 1. A slot refilled after poll is left untouched.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SlotCleanupTest {
    @Test fun releaseClearsOwnSlotAndTrimsTail() {
        val buffer = SharedBuffer(4)
        val first = SlotCleanup(buffer, 1, "a", null)
        val last = SlotCleanup(buffer, 2, "b", null)
        buffer.add("live"); buffer.add(first); buffer.add(last)
        first.release()
        assertSame(BufferSlots.NO_VALUE, buffer.slots[1])
        last.release()
        assertEquals(listOf("live", null, null, null), buffer.slots.toList())
        assertEquals(1L, buffer.add("next"))
    }

    @Test fun releaseLeavesSlotTakenByAnotherEntry() {
        val buffer = SharedBuffer(2)
        val taken = SlotCleanup(buffer, 0, "a", null)
        buffer.add(taken); buffer.poll(); buffer.add("x"); buffer.add("y")
        taken.release()
        assertEquals(listOf("y", "x"), buffer.slots.toList())
    }
}
