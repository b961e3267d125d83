package unnamed;

/**
 * Entry point through which MainActivity reads the ViewModel keys of its component.
 */
public interface ViewModelFactoryEntryPoint {
    ViewModelKeys getViewModelKeys();
}
