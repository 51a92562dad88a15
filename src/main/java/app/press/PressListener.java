package app.press;

/**
 * Receives the presses of the day buttons (CircleButton) of the notification settings.
 */
public interface PressListener {
}
