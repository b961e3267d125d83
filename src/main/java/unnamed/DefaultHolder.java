/*
 * Holds one shared IndexedHandler, created once with argument 14.
 */
package unnamed;

public abstract class DefaultHolder {
    public static final IndexedHandler defaultScope = new IndexedHandler(14);
}
