/*
 * Removes one entry from a SharedBuffer's ring of slots when released, under the buffer's lock.
 */
package unnamed;

public final class SlotCleanup implements Releasable {
    public final SharedBuffer buffer;
    public final long sequence;
    public final Object value;
    public final Waiter emitter;

    public SlotCleanup(SharedBuffer buffer, long sequence, Object value, Waiter continuation) {
        this.buffer = buffer;
        this.sequence = sequence;
        this.value = value;
        this.emitter = continuation;
    }

    @Override
    public final void release() {
        SharedBuffer buffer = this.buffer;
        synchronized (buffer) {
            // Sequences below head have already left the buffer, so nothing is cleared for them.
            if (this.sequence >= buffer.head()) {
                Object[] slots = buffer.slots;
                slots.getClass();
                // The mask assumes a power-of-two slot count; e.g. length 8 and sequence 13 give
                // index 5.
                int index = (int) this.sequence & (slots.length - 1);
                // Only clear the slot if it still holds this entry
                if (slots[index] == this) {
                    BufferSlots.setAt(slots, this.sequence, BufferSlots.NO_VALUE);
                    buffer.cleanUpTail();
                }
            }
        }
    }
}
