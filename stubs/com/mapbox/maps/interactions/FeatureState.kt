// Stand-in for the Mapbox Maps SDK's interactions.FeatureState: the state of a map feature.
package com.mapbox.maps.interactions

class FeatureState
