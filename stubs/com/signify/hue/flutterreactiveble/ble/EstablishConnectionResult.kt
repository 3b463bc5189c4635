// Stand-in for the BLE plugin's connection result: a device's connection attempt, established
// with its connection or failed.
package com.signify.hue.flutterreactiveble.ble

sealed class EstablishConnectionResult {
    abstract val deviceId: String
}

data class EstablishedConnection(override val deviceId: String, val rxConnection: Any) :
    EstablishConnectionResult()

data class EstablishConnectionFailure(override val deviceId: String, val errorMessage: String) :
    EstablishConnectionResult()

/** The result of a characteristic operation that could not run. */
data class CharOperationFailed(val deviceId: String, val errorMessage: String)
