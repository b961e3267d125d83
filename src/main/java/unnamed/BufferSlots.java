package unnamed;

/** Slot access for a ring of slots whose length is a power of two: sequence s lives in slot s & (length - 1). */
public final class BufferSlots {
    /** What a slot holds once its entry was released. */
    public static final Object NO_VALUE = new Object();

    private BufferSlots() {
    }

    public static Object getAt(Object[] slots, long sequence) {
        return slots[(int) sequence & (slots.length - 1)];
    }

    public static void setAt(Object[] slots, long sequence, Object value) {
        slots[(int) sequence & (slots.length - 1)] = value;
    }
}
