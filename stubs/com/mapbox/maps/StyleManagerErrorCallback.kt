// Stand-in for the Mapbox Maps SDK's StyleManagerErrorCallback: receives a style and its loading error.
package com.mapbox.maps

interface StyleManagerErrorCallback {
    fun run(manager: StyleManager, e: MapLoadingError)
}
