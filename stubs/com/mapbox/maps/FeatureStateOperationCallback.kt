// Stand-in for the Mapbox Maps SDK's FeatureStateOperationCallback: receives a feature state operation's result.
package com.mapbox.maps

import com.mapbox.bindgen.Expected

interface FeatureStateOperationCallback {
    fun run(expected: Expected<*, *>)
}
