/*
 * Reads and writes the location_record table: lookups match a list of geohashes against requestId,
 * and inserts add many records in one call.
 */
package de.pellatec.truth.components.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import de.pellatec.truth.LocationRecord;

import java.util.List;

@Dao
public interface LocationRecordDao {
    @Query("SELECT * FROM location_record WHERE requestId IN (:geohashes)")
    List<LocationRecord> findByGeohashes(List<String> geohashes);

    @Insert
    void insert(List<LocationRecord> records);
}
