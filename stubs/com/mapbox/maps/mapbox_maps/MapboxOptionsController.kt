// Stand-in for the Mapbox Maps Flutter plugin's MapboxOptionsController: its operation callback.
package com.mapbox.maps.mapbox_maps

import com.mapbox.bindgen.Expected

object MapboxOptionsController {
    fun a(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)
}
