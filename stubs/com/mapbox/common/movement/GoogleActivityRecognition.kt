// Stand-in for Mapbox Common's GoogleActivityRecognition: its Play-services success listener.
package com.mapbox.common.movement

class GoogleActivityRecognition {
    companion object {
        fun b(callback: (Any?) -> Any?, result: Any?): Any? = callback(result)
    }
}
