// Stand-in for the Mapbox Maps SDK's StyleManagerCallback: receives a loaded style.
package com.mapbox.maps

interface StyleManagerCallback {
    fun run(manager: StyleManager)
}
