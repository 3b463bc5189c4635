// Stand-in for the Mapbox Maps SDK's Projection: Web Mercator world coordinates.
package com.mapbox.maps

import com.mapbox.geojson.Point
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

object Projection {
    /** The point in a world 512 * [zoomScale] units wide, x growing east from 180°W and y south from the top edge. */
    @JvmStatic
    fun project(point: Point, zoomScale: Double): MercatorCoordinate {
        val worldSize = 512.0 * zoomScale
        val y = (180.0 - 180.0 / PI * ln(tan(PI / 4.0 + point.latitude() * PI / 360.0))) / 360.0
        return MercatorCoordinate((point.longitude() + 180.0) / 360.0 * worldSize, y * worldSize)
    }
}
