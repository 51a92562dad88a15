/*
 * Holds the search screen's views, passed by position to the constructor. It also gives the five
 * section headers and contents, the location prompt and the section container a second set of
 * names. Each second name is the very same view object as one of the numbered fields, so a change
 * made through either name shows through both.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * The views of layout fragment_search (SearchFragment). Sections: 1 places, 2 stations, 3 saved
 * favourites, 4 nearest stations (with the location prompt), 5 recent searches; list6 holds the
 * results of a typed query and layout3 the sections. The section listeners name the sections by
 * the header their clicks toggle (MapClickListener): nearby is 5, recent 4, favourites 3, lines 2,
 * places 1.
 */
public final class FragmentSearchBinding {
    public final NestedScrollView root;
    public final MaterialCardView card1;
    public final TextView title1;
    public final RecyclerView list1;
    public final MaterialCardView card2;
    public final TextView title2;
    public final RecyclerView list2;
    public final TextView title3;
    public final RecyclerView list3;
    public final NestedScrollView scrollView;
    public final MaterialCardView card3;
    public final MaterialButton button;
    public final LinearLayout layout1;
    public final TextView title4;
    public final LinearLayout layout2;
    public final RecyclerView list4;
    public final MaterialCardView card4;
    public final RecyclerView list5;
    public final MaterialCardView card5;
    public final TextView title5;
    public final RecyclerView list6;
    public final LinearLayout layout3;

    /**
     * These twelve fields are not constructor arguments. The constructor points each one at a
     * numbered view, so none can be set on its own.
     */
    public final TextView nearbyHeader;
    public final RecyclerView nearbyContent;
    public final TextView recentHeader;
    public final LinearLayout recentContent;
    public final TextView favouritesHeader;
    public final RecyclerView favouritesContent;
    public final TextView linesHeader;
    public final RecyclerView linesContent;
    public final TextView placesHeader;
    public final RecyclerView placesContent;
    public final LinearLayout sectionsLayout;
    public final LinearLayout locationPermissionView;

    /**
     * Takes only the 22 numbered views, by position. Six of them are RecyclerViews and five are
     * TextViews, so swapping two of a kind still compiles, binds the wrong view, and through the
     * aliases drives the wrong section.
     */
    public FragmentSearchBinding(NestedScrollView root, MaterialCardView card1, TextView title1, RecyclerView list1,
            MaterialCardView card2, TextView title2, RecyclerView list2, TextView title3, RecyclerView list3,
            NestedScrollView scrollView, MaterialCardView card3, MaterialButton button, LinearLayout layout1,
            TextView title4, LinearLayout layout2, RecyclerView list4, MaterialCardView card4, RecyclerView list5,
            MaterialCardView card5, TextView title5, RecyclerView list6, LinearLayout layout3) {
        this.root = root;
        this.card1 = card1;
        this.title1 = title1;
        this.list1 = list1;
        this.card2 = card2;
        this.title2 = title2;
        this.list2 = list2;
        this.title3 = title3;
        this.list3 = list3;
        this.scrollView = scrollView;
        this.card3 = card3;
        this.button = button;
        this.layout1 = layout1;
        this.title4 = title4;
        this.layout2 = layout2;
        this.list4 = list4;
        this.card4 = card4;
        this.list5 = list5;
        this.card5 = card5;
        this.title5 = title5;
        this.list6 = list6;
        this.layout3 = layout3;
        // Each alias is set from a parameter, so it refers to the same view as its numbered field.
        // Recent's content is the LinearLayout layout2, not list4, and list4 has no alias.
        this.nearbyHeader = title5;
        this.nearbyContent = list5;
        this.recentHeader = title4;
        this.recentContent = layout2;
        this.favouritesHeader = title3;
        this.favouritesContent = list3;
        this.linesHeader = title2;
        this.linesContent = list2;
        this.placesHeader = title1;
        this.placesContent = list1;
        // layout3 is the section container and layout1 the location prompt. card1 to card5, list4,
        // list6, button and scrollView have no second name.
        this.sectionsLayout = layout3;
        this.locationPermissionView = layout1;
    }
}
