/*
 * Application class that builds the singleton component lazily, injects a worker factory once in
 * onCreate and hands it to WorkManager through getWorkManagerConfiguration. After super.onCreate,
 * onCreate also asks the component's sync scheduler to schedule installation.
 */
package com.ralvira;

import android.app.Application;

import java.util.Collections;
import java.util.Map;

import androidx.work.Configuration;
import dagger.hilt.internal.GeneratedComponentManager;
import unnamed.ApplicationComponent;
import unnamed.HiltWorkerFactory;
import unnamed.HiltWorkerFactoryMapBuilder;
import unnamed.LazyComponentManager;
import unnamed.SingletonComponentImpl;
import unnamed.SingletonComponentProvider;

/**
 * Entry point de la aplicación.
 */
public final class RalviraApp extends Application implements GeneratedComponentManager<Object>, Configuration.Provider {

    /**
     * Fábrica de Workers con sus dependencias inyectadas.
     */
    public HiltWorkerFactory workerFactory;
    /**
     * Set in onCreate before injecting, so the worker factory is built at most once.
     */
    public boolean injected = false;
    /**
     * Holds the singleton component; generatedComponent() and onCreate both read it through this
     * manager.
     */
    public final LazyComponentManager componentManager = new LazyComponentManager(new SingletonComponentProvider(29, this));

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public final void onCreate() {
        // Inyecta las dependencias una sola vez, antes de super.onCreate()
        if (!injected) {
            injected = true;
            SingletonComponentImpl component = (SingletonComponentImpl) (ApplicationComponent) componentManager.generatedComponent();
            HiltWorkerFactoryMapBuilder builder = new HiltWorkerFactoryMapBuilder(2);
            // Each provider is paired with its worker's fully qualified class name, so renaming or
            // moving a worker class means changing this string too.
            builder.put(component.registerInstallationWorkerProvider, "com.ralvira.sync.RegisterInstallationWorker");
            builder.put(component.syncActivityWorkerProvider, "com.ralvira.sync.SyncActivityWorker");
            Map entries = builder.entries;
            Map workerFactories = entries.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(entries);
            workerFactory = new HiltWorkerFactory(workerFactories);
        }
        super.onCreate();
        ((SingletonComponentImpl) generatedComponent()).syncScheduler.scheduleInstallation();
    }

    /**
     * WorkManager builds its workers through the injected factory.
     */
    @Override
    public final Configuration getWorkManagerConfiguration() {
        // workerFactory is only assigned in onCreate; before that it is still null here.
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }
}
