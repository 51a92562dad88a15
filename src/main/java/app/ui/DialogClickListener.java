/*
 * Routes a dialog button click to one of three behaviours fixed at construction. Built with the
 * favourites rename screen, it renames the route; built with a fragment, the mode picks between
 * the about screen's text dialog and the station list dialog. The fragment constructor leaves
 * renamer null and the activity constructor leaves owner null, so onClick tests renamer first, and
 * each branch casts owner and payload to the types its dialog supplies.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import android.content.Intent;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.ui.FavouritesActionActivity;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * When owner is set, 0 selects the about-screen text dialog and any other value the station
     * list dialog; when renamer is set, it is compared with DEFAULT_CODE instead.
     */
    public final int mode;
    public final BaseFragment owner;
    /**
     * An EditText for mode 0 and for renaming, a String array of the listed items for the station
     * dialog; onClick casts it without checking, so it must match the mode.
     */
    public final Object payload;
    /** The rename screen of a favourite route, for its dialog: OK (DEFAULT_CODE) or cancel (1). */
    public final FavouritesActionActivity renamer;

    public DialogClickListener(BaseFragment activity, Object payload, int mode) {
        this.mode = mode;
        owner = activity;
        this.payload = payload;
        renamer = null;
    }

    public DialogClickListener(FavouritesActionActivity activity, Object payload, int mode) {
        this.mode = mode;
        owner = null;
        this.payload = payload;
        renamer = activity;
    }

    /**
     * OK saves the typed name (trimmed) for the route and hands the renamed route back to the
     * favourites screen; cancel only closes the dialog.
     */
    public void renameFavourite(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        // Any other mode, such as the cancel code 1, stops after the dismiss above, so nothing is
        // stored.
        if (mode != FavouritesActionActivity.DEFAULT_CODE) {
            return;
        }
        FavouriteRoute route = renamer.route;
        // The name is written onto the route object itself, so the same object carries the new
        // name into the result extra below.
        route.name = ((EditText) payload).getText().toString().trim();
        FavouriteManager.renameFavourite(route, route.name, renamer);
        Intent data = new Intent();
        data.putExtra("favouritechanged", route);
        // The result is set before finish so the caller receives the nickname-changed code
        // together with the route.
        renamer.setResult(renamer.getResources().getInteger(R.integer.search_response_code_nicknamechanged), data);
        renamer.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The rename path returns early, so owner, which is null for it, is never cast below.
        if (renamer != null) {
            renameFavourite(dialogInterface);
            return;
        }
        switch (mode) {
            case 0: {
                AboutFragment self = ((AboutFragment) owner);
                dialogInterface.dismiss();

                String value = ((EditText)payload).getText().toString().trim();
                // Trimming and a case-insensitive match let padded or capitalised input still open
                // the debug menu; any other text only closes the dialog.
                if (value.equalsIgnoreCase("dragons")) {
                    ((HomeActivity)self.getActivity()).showFragment("DebugMenuFragment", null, null);
                }
                break;
            }
            default: {
                StationInfoFragment2 self = ((StationInfoFragment2) owner);
                
                Bundle bundle = new Bundle();
                bundle.putInt("station-id", self.stationId);

                // For example, with a four-item list a click on index 3 is the last entry and sets
                // the flag; indexes 0 to 2 send only the station id.
                if (i == ((String[]) payload).length - 1) {
                    // st. pancras entry - pass this info on
                    bundle.putBoolean("st-pancras-bool", true);
                }

                // getActivity is null once the fragment has detached; navigation is then skipped,
                // but the dialog is still dismissed below.
                if ( ((HomeActivity)self.getActivity()) != null) {
                    ((HomeActivity)self.getActivity()).showFragment("y0", bundle, null);
                }


                dialogInterface.dismiss();
                self.dialog = null;
            }
        }
    }
}
