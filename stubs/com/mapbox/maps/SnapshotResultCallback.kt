// Stand-in for the Mapbox Maps SDK's SnapshotResultCallback: receives a map snapshot or an error message.
package com.mapbox.maps

import android.graphics.Bitmap

interface SnapshotResultCallback {
    fun onSnapshotResult(bitmap: Bitmap?, error: String?)
}
