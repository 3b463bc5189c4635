// Stand-in for the Mapbox Maps SDK's CustomLayerHost: the GL layer that the map calls on its render thread.
package com.mapbox.maps

interface CustomLayerHost {
    fun initialize()
    fun render(parameters: CustomLayerRenderParameters)
    fun contextLost()
    fun deinitialize()
}
