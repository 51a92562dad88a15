package com.melvovio.advertising.adlogs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder to display a single log entry in the RecyclerView.
 *
 * Shows the file name in `android.R.id.text1`.
 */
class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Needs android.R.id.text1 in the item layout, as in the simple_list_item_1 that LogAdapter
     * inflates.
     */
    val label: TextView = itemView.findViewById<TextView>(android.R.id.text1)!!
}
