package unnamed;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Holds the creation extras of the current activity instance for the retained component. Only
 * a holder created with extras (a ComponentActivity) accepts new ones.
 */
public final class SavedStateHandleHolder {
    public CreationExtras extras;
    public final boolean extrasSupported;

    public SavedStateHandleHolder(CreationExtras extras) {
        this.extras = extras;
        this.extrasSupported = extras != null;
    }
}
