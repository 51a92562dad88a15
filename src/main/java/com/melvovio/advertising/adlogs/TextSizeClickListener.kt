/*
 * Changes the owning fragment's text size by 2 and applies it to the text view: mode 0 makes it
 * larger and any other mode makes it smaller.
 */
package com.melvovio.advertising.adlogs

import android.view.View
import android.widget.TextView

class TextSizeClickListener(
    private val owner: LogViewerFragment,
    private val textView: TextView,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                owner.textSize += 2f
                textView.setTextSize(owner.textSize)
            }

            else -> {
                // This floor keeps the size positive: from 16 it steps down to 2, and at 2 further
                // clicks do nothing.
                if (owner.textSize > 3f) {
                    owner.textSize -= 2f
                    textView.setTextSize(owner.textSize)
                }
            }
        }
    }
}
