// Stand-in for the Mapbox Maps SDK's CustomLayerRenderParameters: the camera of the frame being rendered.
package com.mapbox.maps

/** [projectionMatrix] holds 16 values in column-major order, taking world coordinates (512 * 2^zoom wide) to clip space. */
class CustomLayerRenderParameters(
    val zoom: Double,
    val latitude: Double,
    val projectionMatrix: List<Double>,
)
