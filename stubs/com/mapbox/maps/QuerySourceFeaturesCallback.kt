// Stand-in for the Mapbox Maps SDK's QuerySourceFeaturesCallback: receives a source features query's result.
package com.mapbox.maps

import com.mapbox.bindgen.Expected

interface QuerySourceFeaturesCallback {
    fun run(expected: Expected<*, *>)
}
