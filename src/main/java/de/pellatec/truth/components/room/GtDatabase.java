/*
 * Declares the Room database with one entity table at schema version 1. Its queries come through
 * locationRecordDao.
 */
package de.pellatec.truth.components.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import de.pellatec.truth.LocationRecord;

/** The location SDK's database (Room writes GtDatabase_Impl): the postal-code cache. */
@Database(entities = {LocationRecord.class}, version = 1, exportSchema = false)
public abstract class GtDatabase extends RoomDatabase {
    public abstract LocationRecordDao locationRecordDao();
}
