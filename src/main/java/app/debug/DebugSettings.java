/*
 * Two static flags, false until set, shared by the whole process; the private constructor stops
 * any instance being made.
 */
package app.debug;

/**
 * Developer switches set from the debug menu: whether the production and the staging server
 * count as up. The menu shows them next to its server buttons.
 */
public final class DebugSettings {
    public static boolean productionStatus;
    public static boolean stagingStatus;

    private DebugSettings() {
    }
}
