// Stand-in for the Mapbox Maps SDK's StyleManager: a map's loaded style.
package com.mapbox.maps

class StyleManager
