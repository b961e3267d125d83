/*
 * Room database implementation over two tables, activities_local and activity_points_local. Each
 * DAO is built lazily through a DaoFactory held in a SynchronizedLazy. The invalidation tracker
 * and clearAllTables name the same two tables, so a new table must be added to both. There are no
 * auto-migrations and no type converters.
 */
package com.ralvira.data.local;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLiteConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import unnamed.DaoFactory;
import unnamed.LocalActivityDao;
import unnamed.OpenDelegateImpl;
import unnamed.PointDao;
import unnamed.SynchronizedLazy;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    public final SynchronizedLazy localActivityDao;

    public final SynchronizedLazy pointDao;

    // Nothing is built here; each DAO is only created when its accessor first reads its lazy
    // holder.
    public AppDatabase_Impl() {
        DaoFactory localActivityDaoFactory = new DaoFactory(this, 0);
        localActivityDao = new SynchronizedLazy(localActivityDaoFactory);
        DaoFactory pointDaoFactory = new DaoFactory(this, 1);
        pointDao = new SynchronizedLazy(pointDaoFactory);
    }

    @Override
    public final List createAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        LinkedHashMap shadowTables = new LinkedHashMap<>();
        LinkedHashMap viewTables = new LinkedHashMap<>();
        // Both maps stay empty, so no shadow or view tables are tracked, only the two named
        // tables.
        return new InvalidationTracker(this, shadowTables, viewTables, "activities_local", "activity_points_local");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new OpenDelegateImpl(this);
    }

    @Override
    public final void clearAllTables() {
        // Clears the same two tables the tracker watches; keep both lists in step.
        performClear(false, "activities_local", "activity_points_local");
    }

    // OpenDelegateImpl's onOpen starts the invalidation tracker on the opened connection.
    public final void initInvalidationTracker(SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecClasses() {
        return new LinkedHashSet<>();
    }

    @Override
    public final LinkedHashMap getRequiredTypeConverterClasses() {
        LinkedHashMap converters = new LinkedHashMap<>();
        KClass localActivityDaoClass = Reflection.getOrCreateKotlinClass(LocalActivityDao.class);
        EmptyList noConverters = EmptyList.INSTANCE;
        converters.put(localActivityDaoClass, noConverters);
        converters.put(Reflection.getOrCreateKotlinClass(PointDao.class), noConverters);
        return converters;
    }

    @Override
    public final LocalActivityDao localActivityDao() {
        return (LocalActivityDao) localActivityDao.getValue();
    }

    @Override
    public final PointDao pointDao() {
        return (PointDao) pointDao.getValue();
    }
}
