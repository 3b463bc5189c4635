// Stand-in for the Mapbox Maps Flutter plugin's MapInterfaceController: its map query and feature
// state callbacks, each handing an Expected's value, or its error, on.
package com.mapbox.maps.mapbox_maps

import com.mapbox.bindgen.Expected
import com.mapbox.maps.interactions.FeatureState

object MapInterfaceController {
    fun b(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun c(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun e(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun g(callback: (Any?) -> Any?, state: FeatureState): Any? = callback(state)

    fun h(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun j(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun l(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun m(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun n(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)

    fun o(callback: (Any?) -> Any?, list: List<*>): Any? = callback(list)

    fun p(callback: (Any?) -> Any?, expected: Expected<*, *>): Any? = callback(expected.value ?: expected.error)
}
