// Stand-in for the Mapbox Maps SDK's QueryRenderedFeaturesCallback: receives a rendered features query's result.
package com.mapbox.maps

import com.mapbox.bindgen.Expected

interface QueryRenderedFeaturesCallback {
    fun run(expected: Expected<*, *>)
}
