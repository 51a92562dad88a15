/*
 * A settings list row that inflates its layout and fills title, subtitle and divider from XML
 * attributes. It raises its own click callback from key and touch events: setOnClickListener only
 * stores the listener, and the two dispatch overrides call it before passing each event on.
 */
package uk.co.teldera.isubway.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import styles.Styleables;

import uk.co.teldera.isubway.R;

public class SettingsRow extends RelativeLayout {
    public final View dividerView;
    public final TextView subTitleTextView;
    public OnClickListener clickListener;

    public SettingsRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.settings_row, this);

        // Attributes are read by position in Styleables.settingsRow: 3 for the title, 2 for the
        // subtitle and 0 for the divider flag.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, Styleables.settingsRow, 0, 0);

        TextView titleTextView = findViewById(R.id.titleTextView);
        subTitleTextView = findViewById(R.id.subTitleTextView);
        ImageView subTitleImageView = findViewById(R.id.subTitleImageView);
        dividerView = findViewById(R.id.dividerView);

        try {
            String titleString = typedArray.getString(3);
            titleTextView.setText(titleString);

            String subTitleString = typedArray.getString(2);
            subTitleTextView.setText(subTitleString);

            subTitleImageView.setVisibility(View.GONE);

            boolean showDivider = typedArray.getBoolean(0, false);
            dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
        finally {
            // Recycled in finally so the TypedArray is released even if a setter throws.
            typedArray.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Not handed to super, so the built-in click handling never sees it; only the dispatch
        // methods below call it.
        this.clickListener = listener;
    }

    public void setSubTitleTextView(String subTitleString) {
        subTitleTextView.setText(subTitleString);
    }

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * This handles key presses such as a TV remote's centre or enter key.
    */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Fires on key release only, so a held key gives one click when released; the event still
        // goes to super either way.
        if ((keyEvent.getAction() == KeyEvent.ACTION_UP)
                && ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
                && (clickListener != null)) {

            clickListener.onClick(this);
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * This handles touch interface.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch release fires the listener, whatever movement came before it, and the event
        // is still dispatched normally.
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP)
                && (clickListener != null)) {

                clickListener.onClick(this);
        }

        return super.dispatchTouchEvent(motionEvent);
    }
}
