/*
 * One action with no arguments, run once its owner has started.
 */
package app.startup;

/**
 * Work held until its lifecycle owner reaches STARTED (ObserverWrapper kind 3 runs it then).
 */
public interface PendingStartTask {
    void execute();
}
