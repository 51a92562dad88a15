/*
 * Holds one sender's kind number. The shared instance field starts null until a caller assigns it.
 */
package health;

/**
 * The app's health-check sender; instance is made on first use (the debug menu makes it with
 * kind 7 before forcing a check through state.TaskState).
 */
public final class HealthcheckHandler {
    public static HealthcheckHandler instance;

    public final int kind;

    public HealthcheckHandler(int kind) {
        this.kind = kind;
    }
}
