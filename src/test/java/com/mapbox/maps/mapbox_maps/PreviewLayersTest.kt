package com.mapbox.maps.mapbox_maps

import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class PreviewLayersTest {
    private val camera = CustomLayerRenderParameters(12.0, 46.0, List(16) { if (it % 5 == 0) 1.0 else 0.0 })

    /** n points climbing north-east from (7°, 46°, 1000 m), 0.01° and 100 m a step. */
    private fun track(n: Int) = DoubleArray(n * 3) { val i = it / 3; listOf(7 + 0.01 * i, 46 + 0.01 * i, 1000.0 + 100 * i)[it % 3] }

    private fun frame(layer: CustomLayerHost): List<String> {
        RecordingGLES20.calls.clear()
        layer.render(camera)
        return RecordingGLES20.calls.toList()
    }

    private fun draws(layer: CustomLayerHost) = frame(layer).filterNot { it.startsWith("u_") }.map { it.substringBefore(" (") }

    private fun mesh(vertices: Int, overlay: Boolean) =
        VarioTerrainLayer(track(vertices), FloatArray(vertices * 3) { 1f }, intArrayOf(0, 1, 2, 2, 1, 3), overlay)

    @Test
    fun flightDrawsRevealedTrackMarkerStickAndDropLines() {
        val t = track(10)
        val drops = (0..9 step 3).flatMap { listOf(t[it * 3], t[it * 3 + 1], t[it * 3 + 2], t[it * 3], t[it * 3 + 1], 0.0) }
        val layer = VarioFlightLayer(t, FloatArray(40) { 1f }, drops.toDoubleArray()).apply { initialize() }
        thread { layer.progress = 0.5f }.join()
        val calls = frame(layer)
        val front = "(233.0,-335.6,1399.0)"
        // The identity projection moved to the first point, (7°, 46°) in a world 512 * 2^12 wide:
        // x = 187 / 360 * 2097152 = 1089354.0, y = (180 - ln(tan(45° + 23°)) * 180 / π) / 360 * 2097152 = 746086.5.
        val matrix = "u_matrix 1.0 0.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 0.0 1.0 0.0 1089354.0 746086.5 0.0 1.0"
        assertEquals(listOf("disable DEPTH_TEST", matrix, "u_isPoint 0.0", "u_pointSize 1.0",
            "LINE_STRIP 0+5 (0.0,0.0,1000.0) (58.3,-83.9,1099.8) (116.5,-167.8,1199.6) (174.8,-251.6,1299.3) $front",
            "u_isPoint 1.0", "u_pointSize 22.0", "POINTS 4+1 $front", "u_isPoint 0.0", "enable DEPTH_TEST",
            "LINES 0+4 (0.0,0.0,1000.0) (0.0,0.0,0.0) (174.8,-251.6,1299.3) (174.8,-251.6,0.0)", "disable DEPTH_TEST",
            "enable DEPTH_TEST", "LINES 0+2 $front (233.0,-335.6,0.0)", "disable DEPTH_TEST"), calls)
    }

    @Test
    fun terrainDrawsAllTrianglesOpaqueOrBlendedWithLiveLightAndGrid() {
        val opaque = mesh(4, false).apply { initialize() }
        val first = frame(opaque)
        assertTrue(first.containsAll(listOf("u_light -1.0 1.0 1.2", "u_grid 1.0")))
        fun uniform(name: String) = first.single { it.startsWith("$name ") }.split(' ').drop(1).map(String::toDouble)
        // The same positions as the flight track's first four points; the origin is the south-west
        // corner, a degree of longitude 111320 m * cos(46.015°); 1000..1300 m; at zoom 12 and 46° a
        // 100 m cell is 100 / (78271.516 m * cos(46°) / 4096) = 7.533 px, t = (7.533 - 6) / 5.2 and
        // the fade t² (3 - 2t).
        assertTrue("TRIANGLES elements 6 (0.0,0.0,1000.0) (58.3,-83.9,1099.8) (116.5,-167.8,1199.6) (174.8,-251.6,1299.3)" in first)
        assertEquals(listOf(7.0, 46.0), uniform("u_origin"))
        assertArrayEquals(doubleArrayOf(77308.403, 111132.0), uniform("u_metersPerDeg").toDoubleArray(), 0.01)
        assertArrayEquals(doubleArrayOf(1000.0, 300.0, 0.20956),
            listOf("u_minH", "u_spanH", "u_gridFade").flatMap(::uniform).toDoubleArray(), 1e-5)
        opaque.setLight(0f, 0f, 1f)
        opaque.gridVisible = false
        val calls = frame(opaque)
        assertTrue(calls.containsAll(listOf("u_light 0.0 0.0 1.0", "u_grid 0.0")))
        assertEquals(listOf("enable DEPTH_TEST", "TRIANGLES elements 6", "disable DEPTH_TEST"), draws(opaque))
        assertEquals(listOf("disable DEPTH_TEST", "enable BLEND", "blendFunc SRC_ALPHA ONE_MINUS_SRC_ALPHA",
            "TRIANGLES elements 6", "disable DEPTH_TEST", "disable BLEND"), draws(mesh(4, true).apply { initialize() }))
    }

    @Test
    fun revealFollowsEasedProgressAndDropLinesComeInWholePairs() {
        val layer = VarioFlightLayer(track(9), FloatArray(36), DoubleArray(33)).apply { initialize() }
        for ((progress, revealed) in listOf(-0.5f to "0+2 1+1", 0.4f to "0+3 2+1 0+4", 0.5f to "0+5 4+1 0+6", 1.5f to "0+9 8+1 0+10")) {
            layer.progress = progress
            val counts = draws(layer).filter { it[0] in "LP" }.map { it.substringAfter(' ') }
            assertEquals("$revealed 0+2", counts.joinToString(" "))
        }
    }

    @Test
    fun drawsNothingWithoutProgramOrGeometry() {
        val layer = VarioFlightLayer(track(3), FloatArray(12), DoubleArray(0))
        assertEquals(emptyList<String>(), frame(layer))
        layer.initialize()
        layer.contextLost()
        assertEquals(emptyList<String>(), frame(layer))
        layer.initialize()
        assertTrue("LINE_STRIP 0+3" in draws(layer))
        for (tooSmall in listOf(VarioFlightLayer(track(1), FloatArray(4), DoubleArray(0)), mesh(2, false))) {
            tooSmall.initialize()
            assertEquals(emptyList<String>(), frame(tooSmall))
        }
    }
}
