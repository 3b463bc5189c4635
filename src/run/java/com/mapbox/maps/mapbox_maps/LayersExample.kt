/*
 * Prints, for a flight-track layer and a terrain layer, the GL calls each makes in one
 * initialize-then-render pass. The calls are captured by the RecordingGLES20 shadow named in
 * @Config.
 */
package com.mapbox.maps.mapbox_maps

import com.mapbox.maps.CustomLayerRenderParameters
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Does the map's part for both preview layers: makes each from a small track or mesh, initializes
 * it, renders one frame at zoom 12 with an identity projection and prints the GL calls it made.
 * `mvn -q test -Dtest=LayersExample [-Dprogress=0.5]`
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class LayersExample {
    @Test
    fun run() {
        // Sixteen doubles set to 1 where the index is a multiple of 5 (0, 5, 10 and 15) and 0
        // elsewhere, which is the 4x4 identity matrix.
        val camera = CustomLayerRenderParameters(12.0, 46.0, List(16) { if (it % 5 == 0) 1.0 else 0.0 })
        val track = doubleArrayOf(7.0, 46.0, 1500.0, 7.01, 46.005, 1600.0, 7.02, 46.01, 1650.0, 7.03, 46.01, 1700.0)
        // The track has four longitude, latitude and altitude points. The third array pairs the
        // first and third of them with the same spot at altitude 0.
        val flight = VarioFlightLayer(track, FloatArray(16) { 1f },
            doubleArrayOf(7.0, 46.0, 1500.0, 7.0, 46.0, 0.0, 7.02, 46.01, 1650.0, 7.02, 46.01, 0.0))
        // The value comes from -Dprogress and defaults to 1. A value that is not a number makes
        // toFloat throw NumberFormatException.
        flight.progress = System.getProperty("progress", "1").toFloat()
        val mesh = doubleArrayOf(7.0, 46.0, 400.0, 7.01, 46.0, 450.0, 7.0, 46.01, 500.0, 7.01, 46.01, 900.0)
        // The four vertices are the corners of a small grid, and the six indices make two
        // triangles that share the edge from vertex 1 to vertex 2. Every vertex gets the float
        // triple (0, 0, 1).
        val terrain = VarioTerrainLayer(mesh, FloatArray(12) { if (it % 3 == 2) 1f else 0f }, intArrayOf(0, 1, 2, 2, 1, 3), false)
        for ((name, layer) in listOf("flight track, progress ${flight.progress}" to flight, "terrain" to terrain)) {
            // Clearing the list for each layer leaves only that layer's calls in the printout. The
            // shadow's name list is never cleared, so the terrain layer's locations continue on
            // from the flight layer's.
            RecordingGLES20.calls.clear()
            layer.initialize()
            layer.render(camera)
            println("$name at zoom 12, latitude 46:")
            RecordingGLES20.calls.forEach { println("  $it") }
        }
    }
}
