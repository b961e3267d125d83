package unnamed;

import java.util.Set;

/**
 * The class names of the ViewModels that the component creates itself.
 */
public final class ViewModelKeys {
    public final Set<String> names;

    public ViewModelKeys(Set<String> names) {
        this.names = names;
    }
}
