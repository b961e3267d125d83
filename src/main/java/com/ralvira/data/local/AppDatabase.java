package com.ralvira.data.local;

import unnamed.LocalActivityDao;
import unnamed.PointDao;
import unnamed.RoomDatabase;

/**
 * Base de datos local para almacenar actividades y puntos.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * In AppDatabase_Impl each DAO is built lazily on first call.
     */
    public abstract LocalActivityDao localActivityDao();

    public abstract PointDao pointDao();
}
