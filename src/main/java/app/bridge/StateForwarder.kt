/*
 * Routes one callback value by mode: modes 0 to 2 cast it and post a ThreadDispatch on the main
 * looper, and all other modes send a named event map to the host's event sink.
 */
package app.bridge

import android.os.Handler
import android.os.Looper
import app.dispatch.ThreadDispatch

// The mode selects which callback this instance serves.
class StateForwarder(
    val host: PluginHost,
    val mode: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> Handler(Looper.getMainLooper())
                .post(ThreadDispatch(host, 26, value as String))

            1 -> Handler(Looper.getMainLooper())
                .post(ThreadDispatch(host, 25, value as List<*>))

            2 -> Handler(Looper.getMainLooper())
                .post(ThreadDispatch(host.eventSink, 23, value as String))

            // Sent directly on the invoking thread, unlike modes 0 to 2.
            3 -> host.eventSink.sendEvent(mapOf(
                "name" to "torchState", "data" to value as Int,
            ))

            else -> host.eventSink.sendEvent(mapOf(
                "name" to "zoomScaleState", "data" to value as Double,
            ))
        }
    }
}
