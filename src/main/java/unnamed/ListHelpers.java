/*
 * Wraps one element in an immutable list of size one.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListHelpers {
    private ListHelpers() {
    }

    public static <T> List<T> listOfOne(T element) {
        return Collections.singletonList(element);
    }
}
