/*
 * Checks DetectionResultHandler used as a function of a characteristic. With an established
 * connection it calls the given write and returns whatever that returns. With a failed connection
 * it returns a failure instead.
 */
package app.bridge

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import com.signify.hue.flutterreactiveble.ble.CharOperationFailed
import com.signify.hue.flutterreactiveble.ble.EstablishConnectionFailure
import com.signify.hue.flutterreactiveble.ble.EstablishedConnection
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** switchId 1: writing a value to a BLE characteristic. */
@RunWith(RobolectricTestRunner::class)
class DetectionResultHandlerBleTest {
    private val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(), PROPERTY_WRITE, PERMISSION_WRITE)
    private val bytes = byteArrayOf(1, 2)
    /**
     * Returns its three arguments as a list, so the result shows what the handler passed and in
     * what order.
     */
    private val write = { connection: Any?, c: Any?, value: Any? -> listOf(connection, c, value) }

    @Test
    fun establishedConnectionRunsWriteAndReturnsItsResult() {
        val connection = Any()
        val handler = DetectionResultHandler(write, EstablishedConnection("vario", connection), bytes, "vario", 1)
        // The object held inside the connection, not the connection wrapper, comes first, followed
        // by the characteristic and the stored bytes.
        assertEquals(listOf(connection, characteristic, bytes), handler(characteristic))
    }

    @Test
    fun failedConnectionGivesFailureNamingDevice() {
        val handler = DetectionResultHandler(write, EstablishConnectionFailure("vario", "timeout"), bytes, "vario", 1)
        // The cast fails the test if the handler returns anything other than the failure.
        val failure = handler(characteristic) as CharOperationFailed
        assertEquals("vario", failure.deviceId)
        assertTrue(failure.errorMessage.contains("vario"))
    }
}
