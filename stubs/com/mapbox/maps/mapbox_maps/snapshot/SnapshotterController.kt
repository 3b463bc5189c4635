// Stand-in for the Mapbox Maps Flutter plugin's SnapshotterController: its snapshot callbacks.
package com.mapbox.maps.mapbox_maps.snapshot

import android.graphics.Bitmap
import com.mapbox.bindgen.Expected

object SnapshotterController {
    /** Hands the snapshot on, or the error message when there is none. */
    fun a(callback: (Any?) -> Any?, bitmap: Bitmap?, s: String?): Any? = callback(bitmap ?: s)

    fun b(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)
}
