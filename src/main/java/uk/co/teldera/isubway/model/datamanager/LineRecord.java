/*
 * An immutable route record read from the routes data.
 */
package uk.co.teldera.isubway.model.datamanager;

/**
 * One route of routes.dat: the line it runs on (lineIndex, also read as lineId), whether its links
 * may be followed only from linkFrom to linkTo (oneWay), the service periods it runs in
 * (serviceMask, ANDed with the search's period) and its filter tag (name, "" for every search).
 */
public final class LineRecord {
    public final short lineIndex;
    public final short lineId;
    public final boolean oneWay;
    /**
     * Being a short, the mask can hold up to 16 period bits.
     */
    public final short serviceMask;
    public final String name;

    public LineRecord(short lineIndex, boolean oneWay, short serviceMask, String name) {
        this.lineIndex = lineIndex;
        // lineId is an alias of lineIndex.
        this.lineId = lineIndex;
        this.oneWay = oneWay;
        this.serviceMask = serviceMask;
        this.name = name;
    }
}
