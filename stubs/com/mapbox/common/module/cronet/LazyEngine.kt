// Stand-in for Mapbox Common's cronet LazyEngine: its Play-services success listener.
package com.mapbox.common.module.cronet

object LazyEngine {
    fun a(callback: (Any?) -> Any?, result: Any?): Any? = callback(result)
}
