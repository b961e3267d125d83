package unnamed;

import androidx.hilt.work.WorkerAssistedFactory;
import java.util.LinkedHashMap;

/**
 * Collects the worker factories by the worker's fully qualified class name.
 */
public final class HiltWorkerFactoryMapBuilder {
    public final LinkedHashMap<String, WorkerAssistedFactory<?>> entries;

    public HiltWorkerFactoryMapBuilder(int capacity) {
        entries = new LinkedHashMap<>(capacity);
    }

    public void put(WorkerAssistedFactory<?> value, String key) {
        entries.put(key, value);
    }
}
