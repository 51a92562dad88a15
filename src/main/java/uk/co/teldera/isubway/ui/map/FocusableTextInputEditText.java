/*
 * A Material text field that drops focus when the back key is released before the input method
 * sees it, and attaches an editor-action listener to itself when built.
 */
package uk.co.teldera.isubway.ui.map;

import fragments.EditorActionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class FocusableTextInputEditText extends TextInputEditText {
    public static final int DEFAULT_VALUE = 0;

    public FocusableTextInputEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnEditorActionListener(new EditorActionListener(this, 1));
    }

    @Override
    public final boolean onKeyPreIme(int i, KeyEvent keyEvent) {
        // Drop focus when the back key is released while the keyboard is shown
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) clearFocus();
        // The key still goes to the superclass, so clearing focus does not consume it.
        return super.onKeyPreIme(i, keyEvent);
    }
}
