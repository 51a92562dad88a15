/*
 * Serves two unrelated click targets by a code fixed at construction. Code 0 treats the target as
 * a StationInfoFragment2 and opens its rail boards; any other code treats it as a
 * DialogButtonController and relays a dialog button press. The target is held as Object and cast
 * in each branch, so the code must match the object's type.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.HashMap;

import app.dialog.DialogButtonController;
import app.analytics.Analytics;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class StationButtonClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public StationButtonClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Message message = null;
        Object obj = this.target;
        switch (this.action) {
            case 0:
                StationInfoFragment2 stationInfoFragment2 = (StationInfoFragment2) obj;
                // Each press replaces the fragment's params map, so it only ever carries the
                // station-name for this event.
                stationInfoFragment2.params = new HashMap<>();
                stationInfoFragment2.params.put("station-name", stationInfoFragment2.dataManager.getStationName(stationInfoFragment2.getContext(), stationInfoFragment2.stationId));
                Analytics.logEventWithParams("station_rail_boards_button", stationInfoFragment2.params);
                Bundle bundle = new Bundle();
                bundle.putInt("station-id", stationInfoFragment2.stationId);
                // Analytics is logged before this gate, so a blocked click is still recorded.
                if (stationInfoFragment2.isClickAllowed()) {
                    int stationId = stationInfoFragment2.stationId;
                    // Station id 144 gets a list dialog of two station names instead of direct
                    // navigation. The dialog is stored on the fragment, and the bundle built above
                    // is unused on this path.
                    if (stationId == 144) {
                        String[] strArr = {"King's Cross", "St. Pancras"};
                        MaterialAlertDialogBuilder negativeButton = new MaterialAlertDialogBuilder(stationInfoFragment2.getContext(), 2132017522).setTitle(stationInfoFragment2.getString(2131952565)).setItems(strArr, new DialogClickListener(stationInfoFragment2, strArr, 1)).setNegativeButton(stationInfoFragment2.getString(2131951836), new DialogClickListener2(stationInfoFragment2, 3));
                        stationInfoFragment2.dialog = negativeButton.create();
                        stationInfoFragment2.dialog.show();
                        return;
                    }
                    ((HomeActivity) stationInfoFragment2.getActivity()).showFragment("y0", bundle, null);
                    return;
                }
                return;
            default:
                DialogButtonController controller = (DialogButtonController) obj;
                Message positiveMessage;
                if (view == controller.buttonPositive && (positiveMessage = controller.buttonPositiveMessage) != null) {
                    // Message.obtain copies the stored message, so the original stays intact for
                    // later presses. A button with no message set sends nothing.
                    message = Message.obtain(positiveMessage);
                } else {
                    Message negativeMessage;
                    if (view == controller.buttonNegative && (negativeMessage = controller.buttonNegativeMessage) != null) {
                        message = Message.obtain(negativeMessage);
                    } else if (view == controller.buttonNeutral) {
                        Message neutralMessage = controller.buttonNeutralMessage;
                        if (neutralMessage != null) {
                            message = Message.obtain(neutralMessage);
                        }
                    }
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Whichever button was pressed, and even when no button message was sent, message
                // 1 carrying the dialog interface is posted to the controller's handler.
                controller.handler.obtainMessage(1, controller.dialogInterface).sendToTarget();
                return;
        }
    }
}
