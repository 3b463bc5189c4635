// Stand-in for the Mapbox Maps SDK's MercatorCoordinate: a projected position.
package com.mapbox.maps

class MercatorCoordinate(val x: Double, val y: Double)
