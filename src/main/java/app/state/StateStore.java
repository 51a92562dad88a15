/*
 * Holds the station's line lists per instance, while the shown screen and the expanded card id are
 * static and shared by all instances. setExpandedId keeps expandedId and the screen's
 * selectedIndex equal, then asks for arrivals only when the shown screen is an arrival board
 * screen that can reach that card.
 */
package app.state;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;

import app.ui.ArrivalBoardSelectionFragment;
import lineStatus.LineStatus;

/**
 * The line groups of the station whose live boards are shown: items for the arrival board cards,
 * lineStatuses for the departure board rows. currentFragment is the arrival board screen that
 * shows them; expanding a card selects it there and asks for its arrivals.
 */
public final class StateStore {
    public static Fragment currentFragment;
    public static int expandedId = -1;

    public ArrayList<LineStatus> items;
    public ArrayList<LineStatus> lineStatuses = new ArrayList<>();

    /** -1 collapses the selection; any other id selects that card and requests its arrivals. */
    public static void setExpandedId(int id) {
        expandedId = id;
        ArrivalBoardSelectionFragment.selectedIndex = id;
        // The request is skipped when the id is past the end of stations.items, e.g. id 5 with 3
        // items, although both stored ids have already been updated.
        if (id != -1 && currentFragment instanceof ArrivalBoardSelectionFragment
                && ArrivalBoardSelectionFragment.stations != null
                && ArrivalBoardSelectionFragment.stations.items != null
                && id < ArrivalBoardSelectionFragment.stations.items.size()) {
            ((ArrivalBoardSelectionFragment) currentFragment).requestArrivalBoard();
        }
    }
}
