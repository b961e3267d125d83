package unnamed;

/**
 * The queue of a shared flow: buffered values and waiting emitters in a ring of slots, from
 * sequence head() to head() + size - 1. Callers lock on the buffer itself.
 */
public final class SharedBuffer {
    public Object[] slots;
    private long head;
    private int size;

    /** capacity must be a power of two. */
    public SharedBuffer(int capacity) {
        slots = new Object[capacity];
    }

    public synchronized long head() {
        return head;
    }

    /** Appends an entry, doubling the ring when it is full, and returns its sequence. */
    public synchronized long add(Object entry) {
        if (size == slots.length) {
            Object[] grown = new Object[slots.length * 2];
            for (long s = head; s < head + size; s++) {
                BufferSlots.setAt(grown, s, BufferSlots.getAt(slots, s));
            }
            slots = grown;
        }
        BufferSlots.setAt(slots, head + size, entry);
        return head + size++;
    }

    /** Takes the entry at head (NO_VALUE if it was released), or null when the queue is empty. */
    public synchronized Object poll() {
        if (size == 0) {
            return null;
        }
        Object entry = BufferSlots.getAt(slots, head);
        BufferSlots.setAt(slots, head++, null);
        size--;
        return entry;
    }

    /** Drops released entries from the end of the queue, so that it ends with a live one. */
    public synchronized void cleanUpTail() {
        while (size > 0 && BufferSlots.getAt(slots, head + size - 1) == BufferSlots.NO_VALUE) {
            BufferSlots.setAt(slots, head + --size, null);
        }
    }
}
