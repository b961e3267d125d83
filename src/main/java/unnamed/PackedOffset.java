package unnamed;

/** A position packed into one long: the float bits of x in the high half, y in the low half. */
public final class PackedOffset {
    public final long packed;

    public PackedOffset(long packed) {
        this.packed = packed;
    }
}
