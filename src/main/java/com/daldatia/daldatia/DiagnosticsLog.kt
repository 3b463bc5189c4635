/*
 * appendText creates the file on first use, and the time is written in Instant's ISO-8601 form in
 * UTC.
 */
package com.daldatia.daldatia

import android.content.Context
import java.io.File
import java.time.Instant

/**
 * Appends one timestamped line per event to diagnostics.log in the app's files folder.
 */
object DiagnosticsLog {
    fun log(context: Context, event: String, detail: String) {
        File(context.filesDir, "diagnostics.log").appendText("${Instant.now()} $event $detail\n")
    }
}
