/*
 * Click listener that forwards a drawer row click to the drawer: mode 0 goes to item selection and
 * any other mode, for example 1, to the notify handler, each given the row and the clicked view.
 */
package app.drawer;

import android.view.View;

import uk.co.teldera.isubway.drawer.MXDrawerLayout;

public final class RowClickListener implements View.OnClickListener {
    public final DrawerRow row;
    public final MXDrawerLayout drawer;
    public final int mode;

    public RowClickListener(MXDrawerLayout drawer, DrawerRow row, int mode) {
        this.mode = mode;
        this.drawer = drawer;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                MXDrawerLayout.handleItemSelectClick(this.drawer, this.row, v);
                return;
            default:
                MXDrawerLayout.handleItemNotifyClick(this.drawer, this.row, v);
                return;
        }
    }
}
