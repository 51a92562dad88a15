package app.callbacks;

/**
 * Marks an object that is handed on as a callback; it declares nothing of its own.
 */
public interface Callback {
}
