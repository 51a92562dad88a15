/*
 * Shows the text of one log file, named by the "fileName" argument, and lets the user step the
 * text size up or down. The size is kept in the textSize field, which both TextSizeClickListener
 * instances read and change, so the two buttons share one value. It starts at 16 for each new
 * fragment instance.
 */
package com.melvovio.advertising.adlogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.route2.ClickDispatcher
import uk.co.teldera.isubway.R
import java.io.File

class LogViewerFragment : Fragment() {
    var textSize = 16f
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_log_viewer, container, false)
        val textView = view.findViewById<TextView>(R.id.log_content)!!
        textView.setTextSize(textSize)
        // Without this argument content stays null and the text view shows no text.
        val filename = arguments?.getString("fileName")
        val content = filename?.let { fileName ->
            context?.let { AdLogger.instance.context = it }
            val cacheDir = AdLogger.instance.contextRef.get()?.cacheDir
            val logDir = File(cacheDir, "adlog")
            val logFile = File(logDir, fileName)
            // readText decodes the file as UTF-8.
            if (logFile.exists()) logFile.readText() else "Log file not found."
        }
        textView.setText(content)
        view.findViewById<Button>(R.id.btn_share)!!
            .setOnClickListener(ClickDispatcher(15, filename, this))
        view.findViewById<Button>(R.id.btn_text_minus)!!
            .setOnClickListener(TextSizeClickListener(this, textView, 1))
        view.findViewById<Button>(R.id.btn_text_plus)!!
            .setOnClickListener(TextSizeClickListener(this, textView, 0))
        return view
    }
}
