// Stand-in for the Mapbox Maps SDK's AsyncOperationResultCallback: receives an async operation's result.
package com.mapbox.maps

import com.mapbox.bindgen.Expected

interface AsyncOperationResultCallback {
    fun run(expected: Expected<*, *>)
}
