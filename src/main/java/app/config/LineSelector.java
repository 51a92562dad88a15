/*
 * Describes one row tied to a line by its index into the line repository. The row's name and slug
 * are derived from that line unless an override name is set or the line carries its own slug, and
 * rows sort by line index.
 */
package app.config;

import datasource.LineRepository;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

public class LineSelector implements Comparable<LineSelector> {
    public String overrideName;
    public final String prefix;
    public final String suffix;
    public final String[] aliases;
    public String[] stops;
    public String[] platforms;
    public String searchText;
    public boolean showAll;
    public int lineIndex;
    /** The line's id, name and interchange flag as the line status server gives them. */
    public String slug;
    public String locationName;
    public boolean hasInterchange;

    public LineSelector() {
        this.searchText = "";
        this.showAll = true;
        // A value of -1 means no line, and getLine then returns null without touching the
        // repository.
        this.lineIndex = -1;
        this.prefix = "";
        this.suffix = "";
        this.aliases = null;
        this.stops = null;
        this.platforms = null;
    }

    /** A line's current status (prefix) and the reason for it (suffix). */
    public LineSelector(String status, String reason) {
        this.searchText = "";
        this.showAll = true;
        this.lineIndex = -1;
        this.prefix = status;
        this.suffix = reason;
        this.aliases = null;
        this.stops = null;
        this.platforms = null;
    }

    public final Line getLine() {
        int index = this.lineIndex;
        Line line;
        if (index == -1) {
            line = null;
        } else {
            SubwayDataManager repository = LineRepository.getInstance();
            line = repository.getLine(index);
        }

        return line;
    }

    /** Rows follow the order of their lines in lines.dat. */
    @Override
    public int compareTo(LineSelector other) {
        // An unset index of -1 sorts ahead of every non-negative index.
        return Integer.compare(lineIndex, other.lineIndex);
    }

    public final String getSlug() {
        String slug;
        if (this.getLine() != null && this.getLine().slug != null) {
            slug = this.getLine().slug;
        } else {
            // Falls back to the display name: "Hammersmith & City" becomes "hammersmith-city", and
            // "Central" becomes "central".
            slug = this.getName().toLowerCase().replace(" & ", "-").replace(" ", "-");
        }

        return slug;
    }

    public final String getName() {
        String override = this.overrideName;
        String result;
        // Once set, an override wins even when a repository line is present.
        if (override != null) {
            result = override;
        } else {
            SubwayDataManager repository = LineRepository.getInstance();
            if (repository.getLine(this.lineIndex) != null) {
                repository = LineRepository.getInstance();
                // Every " Line" is removed, so "Hammersmith & City Line" gives "Hammersmith &
                // City".
                result = repository.getLine(this.lineIndex).name.replace(" Line", "");
            } else {
                // When there is no line at this index the name is empty, which in turn gives an
                // empty fallback slug.
                result = "";
            }
        }

        return result;
    }
}
