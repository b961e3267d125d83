package com.ralvira.data.local;

import androidx.room.RoomDatabase;

import unnamed.LocalActivityDao;
import unnamed.PointDao;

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
