// Stand-in for the Mapbox Maps SDK's MapLoadingError: why a map or its style failed to load.
package com.mapbox.maps

class MapLoadingError
