package unnamed;

/** Something that holds a resource until release() gives it back. */
public interface Releasable {
    void release();
}
