// Stand-in for the Mapbox Maps SDK's interactions.QueryRenderedFeaturesetFeaturesCallback: receives
// the rendered features of a featureset.
package com.mapbox.maps.interactions

interface QueryRenderedFeaturesetFeaturesCallback {
    fun onQueryRenderedFeatures(list: List<*>)
}
