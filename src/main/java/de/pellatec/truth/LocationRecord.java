package de.pellatec.truth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One cached answer of the postal-code lookup: the postal code (payload) of a geohash cell
 * (requestId) and when it was fetched (expiresAt). A null payload marks a cell that was fetched
 * and has no postal code.
 */
@Entity(tableName = "location_record", indices = {@Index("requestId")})
public class LocationRecord {
    @PrimaryKey(autoGenerate = true)
    public final long id;
    public final String countryCode;
    @NonNull
    public final String requestId;
    public final long expiresAt;
    @Nullable
    public final String payload;

    public LocationRecord(long id, String countryCode, @NonNull String requestId, long expiresAt,
            @Nullable String payload) {
        this.id = id;
        this.countryCode = countryCode;
        this.requestId = requestId;
        this.expiresAt = expiresAt;
        this.payload = payload;
    }
}
