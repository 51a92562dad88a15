/*
 * A plain holder with no behaviour: each button view is paired with the Message its click sends.
 * Every field stays null until a caller fills it, and nothing here wires clicks to messages.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The buttons of an alert dialog with the message each one sends when clicked, the handler that
 * receives the dismiss message and the dialog it names (read by StationButtonClickListener).
 */
public final class DialogButtonController {
    public View buttonPositive;
    public Message buttonPositiveMessage;
    public View buttonNegative;
    public Message buttonNegativeMessage;
    public View buttonNeutral;
    public Message buttonNeutralMessage;
    public Handler handler;
    public DialogInterface dialogInterface;
}
