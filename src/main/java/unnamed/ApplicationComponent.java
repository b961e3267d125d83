package unnamed;

import dagger.hilt.internal.GeneratedComponent;

/**
 * The application's singleton component as Hilt's EntryPoints sees it.
 */
public interface ApplicationComponent extends GeneratedComponent {
}
