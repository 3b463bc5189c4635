// Stand-in for the BLE plugin's ReactiveBleClient: runs a characteristic operation on a device's
// connection.
package com.signify.hue.flutterreactiveble.ble

import android.bluetooth.BluetoothGattCharacteristic

object ReactiveBleClient {
    /**
     * On an established connection runs [op] with the connection, the characteristic and the value
     * and returns its result; on a failed one returns a failure that names the device.
     */
    fun y(
        op: Function3<Any?, Any?, Any?, Any?>,
        result: EstablishConnectionResult,
        value: ByteArray,
        deviceId: String,
        characteristic: BluetoothGattCharacteristic,
    ): Any? = when (result) {
        is EstablishedConnection -> op.invoke(result.rxConnection, characteristic, value)
        is EstablishConnectionFailure ->
            CharOperationFailed(deviceId, "Failed to connect to $deviceId: ${result.errorMessage}")
    }
}
