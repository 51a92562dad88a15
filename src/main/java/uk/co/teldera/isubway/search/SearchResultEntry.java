/*
 * Immutable pairing of a searchable location with an int position, both fixed at construction.
 */
package uk.co.teldera.isubway.search;

import uk.co.teldera.isubway.model.SearchableLocation;

public final class SearchResultEntry {
    public final SearchableLocation location;
    public final int position;

    public SearchResultEntry(SearchableLocation searchableLocation, int i) {
        this.location = searchableLocation;
        this.position = i;
    }
}
