/*
 * Holds the views of the favourites screen as final fields, set once by the constructor, so the
 * screen reaches each view without looking it up again. The home and work shortcuts each have the
 * same five views: a button, an icon, a card, a status text and a name text. Nothing here finds or
 * inflates a view, so whoever builds the binding supplies every one.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** The views of the favourites screen (layout fragment_favourite_routes) that it uses. */
public final class FavouriteRoutesBinding {
    public final RelativeLayout root;
    public final RecyclerView routesList;
    public final MaterialButton contentButton;
    public final MaterialButton emptyAddButton;
    public final MaterialCardView emptyState;
    public final MaterialButton homeButton;
    public final ImageView homeIcon;
    public final MaterialCardView homeCard;
    public final TextView homeStatus;
    public final TextView homeName;
    public final NestedScrollView scrollView;
    public final MaterialButton workButton;
    public final ImageView workIcon;
    public final MaterialCardView workCard;
    public final TextView workStatus;
    public final TextView workName;
    public final LinearLayout doneButton;
    public final LinearLayout searchButton;
    public final LinearLayout reorderButton;

    /**
     * Arguments go to the fields strictly by position. Four MaterialButtons, four TextViews, three
     * LinearLayouts and two MaterialCardViews share types, so swapping two of the same type still
     * compiles and silently binds the wrong view.
     */
    public FavouriteRoutesBinding(RelativeLayout root, RecyclerView routesList, MaterialButton contentButton,
            MaterialButton emptyAddButton, MaterialCardView emptyState, MaterialButton homeButton, ImageView homeIcon,
            MaterialCardView homeCard, TextView homeStatus, TextView homeName, NestedScrollView scrollView,
            MaterialButton workButton, ImageView workIcon, MaterialCardView workCard, TextView workStatus,
            TextView workName, LinearLayout doneButton, LinearLayout searchButton, LinearLayout reorderButton) {
        this.root = root;
        this.routesList = routesList;
        this.contentButton = contentButton;
        this.emptyAddButton = emptyAddButton;
        this.emptyState = emptyState;
        this.homeButton = homeButton;
        this.homeIcon = homeIcon;
        this.homeCard = homeCard;
        this.homeStatus = homeStatus;
        this.homeName = homeName;
        this.scrollView = scrollView;
        this.workButton = workButton;
        this.workIcon = workIcon;
        this.workCard = workCard;
        this.workStatus = workStatus;
        this.workName = workName;
        this.doneButton = doneButton;
        this.searchButton = searchButton;
        this.reorderButton = reorderButton;
    }
}
