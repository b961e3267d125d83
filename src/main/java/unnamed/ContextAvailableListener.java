/*
 * A listener that builds the activity's injection component the first time the activity's context
 * becomes available.
 */
package unnamed;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;
import com.ralvira.MainActivity;

/**
 * Injects the activity once its context is available: builds its component.
 */
public final class ContextAvailableListener implements OnContextAvailableListener {
    public final MainActivity activity;

    public ContextAvailableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        // Once injected is set, later calls do nothing, so the component is requested at most once
        // per activity instance.
        if (!activity.injected) {
            activity.injected = true;
            activity.generatedComponent();
        }
    }
}
