/*
 * Lists the daily ad log files from the cache's "adlog" folder, newest name first, and opens a
 * viewer for the file the user taps. Before reading the folder it points the shared AdLogger at
 * this fragment's context, so the cache directory comes from a live context.
 */
package com.melvovio.advertising.adlogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uk.co.teldera.isubway.R
import java.io.File

class AdLogListFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_log_list, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)

        // A null context leaves the earlier reference in place; if that reference has also been
        // cleared, cacheDir is null and File(null, "adlog") becomes a relative path.
        context?.let { AdLogger.instance.context = it }

        val cacheDir = AdLogger.instance.contextRef.get()?.cacheDir
        val logDir = File(cacheDir, "adlog")

        // AdLogger names files by year-month-day, so descending string order puts the newest day
        // first; listFiles returns null when the folder is missing, which gives an empty list.
        val logFiles = logDir.listFiles()?.map { it.name }?.let { it.sortedDescending() } ?: emptyList()
        // The callback acts only when the host activity is a LogViewerActivity; in any other host
        // a tap does nothing.
        val adapter = LogAdapter(logFiles) { fileName ->
            val activity = activity as? LogViewerActivity
            activity?.let { act ->
                val fragment = LogViewerFragment().apply {
                    val bundle = Bundle().apply {
                        // LogViewerFragment reads its file name from this same "fileName" key.
                        putString("fileName", fileName)
                    }
                    arguments = bundle
                }

                // The viewer is added over the list rather than replacing it, and the back stack
                // entry lets Back return to the list.
                act.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit()
            }
        }

        recyclerView.adapter = adapter
        return view
    }
}
