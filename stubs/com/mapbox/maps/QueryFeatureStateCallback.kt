// Stand-in for the Mapbox Maps SDK's QueryFeatureStateCallback: receives a feature state query's result.
package com.mapbox.maps

import com.mapbox.bindgen.Expected

interface QueryFeatureStateCallback {
    fun run(expected: Expected<*, *>)
}
