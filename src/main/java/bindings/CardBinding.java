/*
 * Keeps a card and its content view as Object-typed final fields, so readers cast them back to
 * MaterialCardView and View before use.
 */
package bindings;

import android.view.View;

import com.google.android.material.card.MaterialCardView;

/**
 * The views of one card of the station screen: the card and the view that holds its content (the
 * accessibility rows' list, or the travel guide text).
 */
public final class CardBinding {
    public final Object card;
    public final Object content;

    public CardBinding(MaterialCardView card, int kind, View content, boolean flag) {
        this.card = card;
        this.content = content;
    }
}
