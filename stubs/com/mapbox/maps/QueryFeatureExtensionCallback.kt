// Stand-in for the Mapbox Maps SDK's QueryFeatureExtensionCallback: receives a feature extension query's result.
package com.mapbox.maps

import com.mapbox.bindgen.Expected

interface QueryFeatureExtensionCallback {
    fun run(expected: Expected<*, *>)
}
