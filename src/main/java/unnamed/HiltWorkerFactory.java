package unnamed;

import android.content.Context;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import java.util.Map;

/**
 * Creates the app's workers with their dependencies; for any other class it returns null, so
 * WorkManager falls back to its default reflective creation.
 */
public final class HiltWorkerFactory extends WorkerFactory {
    public final Map<String, WorkerAssistedFactory<?>> workerFactories;

    public HiltWorkerFactory(Map<String, WorkerAssistedFactory<?>> workerFactories) {
        this.workerFactories = workerFactories;
    }

    @Override
    public ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters parameters) {
        WorkerAssistedFactory<?> factory = workerFactories.get(workerClassName);
        return factory == null ? null : factory.create(context, parameters);
    }
}
