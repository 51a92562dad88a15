package com.melvovio.advertising.adlogs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.route2.ClickDispatcher

/**
 * Adapter that binds log file names to a RecyclerView.
 *
 * @param logFiles List of log file names to display.
 * @param onItemClick Callback with the selected file name.
 */
class LogAdapter(
    private val logFiles: List<String>,
    val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<LogViewHolder>() {

    /**
     * The list is fixed when the adapter is built, so the count never changes.
     */
    override fun getItemCount(): Int = logFiles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        return LogViewHolder(view)
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val fileName = logFiles[position]
        holder.label.text = fileName
        // The listener is set again on every bind because recycled holders would otherwise keep an
        // earlier file name.
        holder.itemView.setOnClickListener(ClickDispatcher(16, this, fileName))
    }
}
