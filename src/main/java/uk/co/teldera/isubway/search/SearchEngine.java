/*
 * A stateless search over the stations and points of interest that the shared data manager holds.
 * The query and each name are both stripped of accents and lowercased, then ranked into three
 * match groups. Each group is sorted on its own and the groups are joined in order. Nothing is
 * cached, so every call rescans all candidates.
 */
package uk.co.teldera.isubway.search;

import android.content.Context;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.util.LocationComparator;
import datasource.LineRepository;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

/**
 * Searches the offline data (the stations of a map, the points of interest) for a typed name.
 */
public final class SearchEngine {
    private SearchEngine() {
    }

    /**
     * The text without its accents ("Schönleinstraße" gives "Schonleinstraße"); each character
     * stays at its place, so a match found in the result marks the same range of the text.
     */
    public static String normalize(String text) {
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}
        // removes. ß has no decomposition and stays.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * The locations of the given types whose names contain query, ignoring case and accents:
     * names that start with it first, then names with a word that starts with it, then the rest,
     * each group in name order. Stations are those of map mode (all of them with includeAll, as
     * SubwayDataManager.getSearchResults gives them). An empty query finds nothing.
     */
    public static ArrayList search(Context context, String query, int mode, boolean includeAll, SearchableLocation.Type... types) {
        // A null query counts as empty. Lowercasing with Locale.ROOT keeps results independent of
        // the device language.
        String needle = query == null ? "" : normalize(query).trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return new ArrayList();
        }
        ArrayList<SearchableLocation> candidates = new ArrayList<>();
        SubwayDataManager dataManager = LineRepository.getInstance();
        // Listing a type twice adds its candidates twice, so they show up twice in the results.
        for (SearchableLocation.Type type : types) {
            if (type == SearchableLocation.Type.STATION) {
                candidates.addAll(dataManager.getSearchResults(context, mode, includeAll));
            } else if (type == SearchableLocation.Type.POI && dataManager.pointsOfInterest != null) {
                candidates.addAll(Arrays.asList(dataManager.pointsOfInterest));
            }
        }
        ArrayList<ArrayList<SearchableLocation>> groups = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            groups.add(new ArrayList<>());
        }
        for (SearchableLocation location : candidates) {
            // A null name becomes "", which never contains the non-empty needle, so that location
            // is dropped.
            String name = location.getName() == null ? "" : normalize(location.getName()).toLowerCase(Locale.ROOT);
            // Example with needle "alex": "alexanderplatz" matches at 0, giving group 0. "bahnhof
            // alexanderplatz" contains " alex", giving group 1. "malexa" matches at 1 with no word
            // start, giving group 2.
            int at = name.indexOf(needle);
            if (at == 0) {
                groups.get(0).add(location);
            } else if (at > 0) {
                // Only the first occurrence decides that the name matches. The word-start test,
                // though, checks the whole name.
                groups.get(name.contains(" " + needle) || name.contains("-" + needle) || name.contains("(" + needle) ? 1 : 2).add(location);
            }
        }
        ArrayList results = new ArrayList();
        for (ArrayList<SearchableLocation> group : groups) {
            // Sorting each group on its own keeps prefix matches ahead of word and inner matches.
            group.sort(new LocationComparator(6));
            results.addAll(group);
        }
        return results;
    }
}
