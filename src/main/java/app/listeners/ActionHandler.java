package app.listeners;

/**
 * Something a click runs (ClickHandler kind 1).
 */
public interface ActionHandler {
    void handleAction();
}
