/*
 * A plain holder of one status's text fields. Each field stays null until a parser sets it.
 */
package lineStatus;

/**
 * One status of a station's line group (stationstatus status_array): the status text ("Good
 * Service", "Minor Delays"), and when there is a disruption the day it was posted and its
 * description.
 */
public final class StatusEntry {
    public String status;
    public String summary;
    public String details;
}
