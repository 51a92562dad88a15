/*
 * Holds a count and a timestamp, both fixed when the object is constructed.
 */
package app.work;

public final class TimedId {
    public final int count;
    public final long timestamp;

    public TimedId(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
