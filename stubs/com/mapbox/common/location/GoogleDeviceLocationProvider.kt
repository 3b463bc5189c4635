// Stand-in for Mapbox Common's GoogleDeviceLocationProvider: its Play-services success listeners.
package com.mapbox.common.location

object GoogleDeviceLocationProvider {
    fun c(callback: (Any?) -> Any?, result: Any?): Any? = callback(result)

    fun d(callback: (Any?) -> Any?, result: Any?): Any? = callback(result)

    fun i(callback: (Any?) -> Any?, result: Any?): Any? = callback(result)

    fun j(callback: (Any?) -> Any?, result: Any?): Any? = callback(result)
}
