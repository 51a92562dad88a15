/*
 * Maps each route segment kind to a fixed integer code and back again. The codes run 0 to 8 but
 * skip 5, so fromValue(5) throws.
 */
package uk.co.teldera.isubway.model.routeplanner;

import app.util.BundleFactory;

public enum RouteSegment$Type {
    START(0),
    CHANGE(1),
    STOP(2),
    WALK(3),
    LINE(4),
    INTERMEDIATE(6),
    SHOW_HIDE_BUTTON(7),
    CARRIAGE_EXITS(8);
    
    private final int value;

    /**
     * Linear search over values(); any code with no constant, such as 5 or -1, ends in
     * IllegalArgumentException.
     */
    public static RouteSegment$Type fromValue(int value2) {
        for (RouteSegment$Type type : values()) {
            if (type.getValue() == value2) {
                return type;
            }
        }
        throw new IllegalArgumentException(BundleFactory.concat(value2, "Invalid integer value: "));
    }

    public final int getValue() {
        return this.value;
    }

    private RouteSegment$Type(int value2) {
        this.value = value2;
    }
}
