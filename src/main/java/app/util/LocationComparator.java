/*
 * Builds a sort key for each location on every comparison, so sorting n locations normalizes names
 * about n log n times.
 */
package app.util;

import java.util.Comparator;
import java.util.Locale;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.search.SearchEngine;

/**
 * Orders searchable locations for the search lists (kind 6): by name, ignoring case and accents.
 */
public final class LocationComparator implements Comparator<SearchableLocation> {
    public final int kind;

    public LocationComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SearchableLocation first, SearchableLocation second) {
        return key(first).compareTo(key(second));
    }

    private static String key(SearchableLocation location) {
        // A null name becomes the empty key and sorts before any name with a non-empty key.
        // Locale.ROOT keeps lower-casing the same whatever the device's language.
        return location.getName() == null ? "" : SearchEngine.normalize(location.getName()).toLowerCase(Locale.ROOT);
    }
}
