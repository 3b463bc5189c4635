// Stand-in for the Mapbox Maps Flutter plugin's StyleController: its style loaded and style error
// callbacks.
package com.mapbox.maps.mapbox_maps

import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.StyleManager

object StyleController {
    fun c(callback: (Any?) -> Any?, manager: StyleManager, e: MapLoadingError): Any? = callback(e)

    fun e(callback: (Any?) -> Any?, manager: StyleManager, e: MapLoadingError): Any? = callback(e)

    fun f(callback: (Any?) -> Any?, manager: StyleManager): Any? = callback(manager)

    fun g(callback: (Any?) -> Any?, manager: StyleManager): Any? = callback(manager)
}
