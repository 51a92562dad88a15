/*
 * Handles a click on the about screen in one of two ways, chosen by the mode fixed at
 * construction: mode 0 sends the user to the map screen, and any other mode opens a dialog that
 * asks for a debug password.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class DebugPasswordClickListener implements View.OnClickListener {
    public final int mode;
    public final AboutFragment fragment;

    public DebugPasswordClickListener(AboutFragment aboutFragment, int i) {
        this.mode = i;
        this.fragment = aboutFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        AboutFragment aboutFragment = this.fragment;
        // Only 0 is matched explicitly, so modes 1, 2 or -1 all fall to the default branch and
        // open the password dialog.
        switch (i) {
            case 0:
                aboutFragment.navigateToMap();
                return;
            default:
                // The casts require the fragment's activity to be a HomeActivity. A fresh dialog
                // is built on every click.
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder((HomeActivity) aboutFragment.getActivity());
                materialAlertDialogBuilder.setTitle("Debug password");
                EditText editText = new EditText(aboutFragment.getContext());
                materialAlertDialogBuilder.setView(editText);
                // The same EditText shown in the dialog is given to the Enter button's listener
                // together with the fragment.
                materialAlertDialogBuilder.setPositiveButton("Enter", new DialogClickListener(aboutFragment, editText, 0));
                materialAlertDialogBuilder.setNegativeButton("Cancel", new DismissClickListener(0));
                materialAlertDialogBuilder.show();
                return;
        }
    }
}
