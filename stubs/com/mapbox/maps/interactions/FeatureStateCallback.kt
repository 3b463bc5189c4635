// Stand-in for the Mapbox Maps SDK's interactions.FeatureStateCallback: receives a feature's state.
package com.mapbox.maps.interactions

interface FeatureStateCallback {
    fun onFeatureState(state: FeatureState)
}
