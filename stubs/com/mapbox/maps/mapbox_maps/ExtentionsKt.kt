// Stand-in for the Mapbox Maps Flutter plugin's ExtentionsKt: its Expected transformers.
package com.mapbox.maps.mapbox_maps

object ExtentionsKt {
    fun a(callback: (Any?) -> Any?, input: Any?): Any? = callback(input)

    fun d(callback: (Any?) -> Any?, input: Any?): Any? = callback(input)
}
