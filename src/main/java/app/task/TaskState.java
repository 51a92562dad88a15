/*
 * Holds at most one Runnable; notifyListener runs it on the caller's thread and does nothing while
 * none is set.
 */
package app.task;

/**
 * The state of a task that one listener may watch; notifyListener tells the listener that it
 * changed.
 */
public final class TaskState {
    public Runnable listener;

    public void notifyListener() {
        if (listener != null) {
            listener.run();
        }
    }
}
