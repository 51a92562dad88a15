/*
 * Pairs each board with the string sent to the API, which apiName returns.
 */
package uk.co.teldera.isubway.model.rail;

/**
 * The two boards of a rail station; apiName is the board's name in the API's btype parameter.
 */
public enum BoardType {
    DEPARTURES("departures"),
    ARRIVALS("arrivals");

    private final String apiName;

    BoardType(String apiName) {
        this.apiName = apiName;
    }

    public String apiName() {
        return apiName;
    }
}
