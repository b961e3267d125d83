/*
 * Checks what the LayoutModifiers helpers build on UiModifier.Empty. It covers the start, top, end
 * and bottom values of each padding form, with NaN for any side a form leaves unset, and that
 * offset chains after an existing padding. It also checks that the default fillWidth and
 * wrapContentSize calls return shared instances.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import unnamed.LayoutModifiers.*

class LayoutModifiersTest {
    private val e = UiModifier.Empty
    private val nan = Float.NaN
    private fun sides(m: UiModifier) = (m as PaddingModifier).run { listOf(start, top, end, bottom) }

    @Test fun paddingForms() {
        assertEquals(listOf(4f, 4f, 4f, 4f), sides(paddingAll(e, 4f)))
        assertEquals(listOf(1f, 2f, 1f, 2f), sides(paddingSymmetric(e, 1f, 2f)))
        assertEquals(listOf(1f, 2f, 3f, 4f), sides(paddingEach(e, 1f, 2f, 3f, 4f)))
        assertEquals(listOf(1f, nan, 3f, nan), sides(paddingHorizontal(e, 1f, 3f)))
        assertEquals(listOf(nan, 2f, nan, 2f), sides(paddingVertical(e, 2f)))
        // Going by the assertions, paddingTopBottom with a last argument of 2 keeps only top.
        // paddingCustom with 7 keeps only start and bottom and gives a modifier whose rtlAware is
        // false.
        assertEquals(listOf(nan, 2f, nan, nan), sides(paddingTopBottom(e, 2f, 3f, 2)))
        val custom = paddingCustom(e, 1f, 2f, 3f, 4f, 7)
        assertEquals(listOf(1f, nan, nan, 4f), sides(custom))
        assertFalse((custom as PaddingModifier).rtlAware)
    }

    @Test fun offsetFillAndWrapChain() {
        val chain = offset(paddingAll(e, 1f), 3f, 4f) as UiModifier.Chain
        assertEquals(listOf(1f, 3f, 4f), listOf((chain.outer as PaddingModifier).top, (chain.inner as OffsetModifier).x, (chain.inner as OffsetModifier).y))
        assertSame(fillHorizontalDefault, fillWidth(e, 1f))
        val half = fillWidth(e, 0.5f) as FillModifier
        assertEquals(FillDirection.Horizontal to 0.5f, half.direction to half.fraction)
        assertSame(verticalStartDefault, wrapContentSize(e))
    }
}
